/*
 * Registers the recurring transactions screen under the type-safe RecurringTransactionsRoute
 * destination and passes the caller's onBack through to it.
 */
package com.obdetia.feature.recurring.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.obdetia.feature.recurring.RecurringTransactionsScreen

fun NavGraphBuilder.recurringTransactionsScreen(onBack: () -> Unit){
    composable<RecurringTransactionsRoute> {
        RecurringTransactionsScreen(onBack = onBack)
    }
}
