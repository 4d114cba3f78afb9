package com.obdetia.feature.transactions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdetia.core.database.AccountRepository
import com.obdetia.core.database.CategoryRepository
import com.obdetia.core.database.TransactionRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class TransactionsViewModel : ViewModel() {
    private val _filter = MutableStateFlow(TransactionFilter())
    val filter: StateFlow<TransactionFilter> = _filter.asStateFlow()

    /**
     * Any emission from the three repositories or the filter regroups and refilters the whole
     * list. WhileSubscribed(5_000) keeps upstream collection alive for five seconds after the last
     * collector leaves, so a brief gap such as a rotation does not restart it; until the first
     * combined value, collectors see the default TransactionsUiState().
     */
    val uiState: StateFlow<TransactionsUiState> = combine(
        TransactionRepository.getInstance().transactions,
        CategoryRepository.getInstance().categories,
        AccountRepository.getInstance().accounts,
        _filter,
    ) { transactions, categories, accounts, filter ->
        TransactionsUiState(
            days = applyFilter(groupTransactionsByDay(transactions, categories), filter),
            categories = categories,
            accounts = accounts,
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        TransactionsUiState(),
    )

    /**
     * Assigning a filter equal to the current one emits nothing, since StateFlow drops equal
     * values.
     */
    fun setFilter(filter: TransactionFilter) {
        _filter.value = filter
    }

    /**
     * These writes return nothing to the caller; changes reach the screen only through the
     * repository flows feeding uiState. A write still pending when the ViewModel is cleared is
     * cancelled with viewModelScope.
     */
    fun updateNote(transactionId: String, note: String?) {
        viewModelScope.launch {
            TransactionRepository.getInstance().updateNote(transactionId, note)
        }
    }

    fun updateAmount(transactionId: String, amount: Double) {
        viewModelScope.launch {
            TransactionRepository.getInstance().updateAmount(transactionId, amount)
        }
    }

    fun updateAccount(transactionId: String, accountId: String?) {
        viewModelScope.launch {
            TransactionRepository.getInstance().updateAccount(transactionId, accountId)
        }
    }

    fun updateType(transactionId: String, isIncome: Boolean) {
        viewModelScope.launch {
            TransactionRepository.getInstance().updateType(transactionId, isIncome)
        }
    }

    fun deleteTransaction(transactionId: String) {
        viewModelScope.launch {
            TransactionRepository.getInstance().softDeleteTransaction(transactionId)
        }
    }
}
