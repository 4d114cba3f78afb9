/*
 * Adds the transactions screen to a navigation graph and passes the caller's back action through.
 */
package com.obdetia.feature.transactions.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.obdetia.feature.transactions.TransactionsScreen

fun NavGraphBuilder.transactionsScreen(onBack: () -> Unit) {
    // The destination is keyed by the route type, so navigating to TransactionsRoute shows this
    // screen.
    composable<TransactionsRoute> { TransactionsScreen(onBack = onBack) }
}
