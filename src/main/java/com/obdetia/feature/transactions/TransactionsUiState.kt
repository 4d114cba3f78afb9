/*
 * Bundles the days, categories and accounts for the transactions screen, all empty by default.
 */
package com.obdetia.feature.transactions

import com.obdetia.core.model.Account
import com.obdetia.core.model.Category

data class TransactionsUiState(
    val days: List<TransactionDay> = emptyList(),
    val categories: List<Category> = emptyList(),
    val accounts: List<Account> = emptyList(),
) {
    /**
     * Only days count here, so loaded categories or accounts alone still report empty.
     */
    val isEmpty: Boolean get() = days.isEmpty()
}
