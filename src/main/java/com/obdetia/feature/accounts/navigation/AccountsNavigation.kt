/*
 * Registers the accounts screen as the navigation destination for AccountsRoute, passing the
 * caller's back callback straight through.
 */
package com.obdetia.feature.accounts.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.obdetia.feature.accounts.AccountsScreen

fun NavGraphBuilder.accountsScreen(onBack: () -> Unit) {
    composable<AccountsRoute> {
        AccountsScreen(onBack = onBack)
    }
}
