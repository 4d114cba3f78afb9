/*
 * Maps domain enums to Material filled icons for display. getImageVector takes a CategoryIcon, and
 * AccountType has an extension function of the same name. Each mapping is a pure when expression
 * with no state.
 */
package com.obdetia.core.designsystem

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Flight
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Money
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Savings
import androidx.compose.ui.graphics.vector.ImageVector
import com.obdetia.core.model.AccountType
import com.obdetia.core.model.CategoryIcon

/** The Material icon named after each category icon. */
fun getImageVector(icon: CategoryIcon): ImageVector = when (icon) {
    // The when has no else branch, so every CategoryIcon must be listed here. Adding a new one
    // stops this file from compiling until it is mapped.
    CategoryIcon.Home -> Icons.Filled.Home
    CategoryIcon.Bolt -> Icons.Filled.Bolt
    CategoryIcon.Restaurant -> Icons.Filled.Restaurant
    CategoryIcon.DirectionsCar -> Icons.Filled.DirectionsCar
    CategoryIcon.HealthAndSafety -> Icons.Filled.HealthAndSafety
    CategoryIcon.Person -> Icons.Filled.Person
    CategoryIcon.Pets -> Icons.Filled.Pets
    CategoryIcon.Flight -> Icons.Filled.Flight
    CategoryIcon.CardGiftcard -> Icons.Filled.CardGiftcard
    CategoryIcon.Movie -> Icons.Filled.Movie
    // This is the same image that AccountType.CHECKING gets below, so a category with this icon
    // and a checking account look alike.
    CategoryIcon.AccountBalance -> Icons.Filled.AccountBalance
    CategoryIcon.Category -> Icons.Filled.Category
}

/** The Material icon for each account type. */
fun AccountType.getImageVector(): ImageVector = when (this) {
    // This when is exhaustive over AccountType as well. Savings, CreditCard and Money appear only
    // here, not among the category icons.
    AccountType.CHECKING -> Icons.Filled.AccountBalance
    AccountType.SAVINGS -> Icons.Filled.Savings
    AccountType.CREDIT_CARD -> Icons.Filled.CreditCard
    AccountType.CASH -> Icons.Filled.Money
}
