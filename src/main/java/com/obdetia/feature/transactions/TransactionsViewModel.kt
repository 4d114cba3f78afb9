/*
 * Builds the transaction list's screen state by merging the transaction, category and account
 * streams with a user-chosen filter, and forwards edits and deletes to the transaction repository.
 * On each emission, raw transactions pass through groupTransactionsByDay and then applyFilter
 * before landing in TransactionsUiState. The edit methods never touch uiState themselves; it
 * changes only when one of the combined flows emits. toggleAccountSelection builds the account
 * sets that TransactionFilter.accountIds expects.
 */
package com.obdetia.feature.transactions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdetia.core.database.AccountRepository
import com.obdetia.core.database.CategoryRepository
import com.obdetia.core.database.TransactionRepository
import com.obdetia.core.model.Category
import com.obdetia.core.model.Transaction
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class TransactionsViewModel : ViewModel() {
    /**
     * Holds the whole filter. setFilter replaces it outright, and each new value makes combine
     * rebuild the state.
     */
    private val _filter = MutableStateFlow(TransactionFilter())
    val filter: StateFlow<TransactionFilter> = _filter.asStateFlow()

    /**
     * combine emits only after all four sources have produced a value, so until then subscribers
     * see the empty TransactionsUiState(). WhileSubscribed(5_000) keeps the upstream running for
     * five seconds after the last subscriber leaves, so a quick resubscribe does not restart
     * collection.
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
     * StateFlow ignores a value equal to the current one, so setting an identical filter triggers
     * no recomputation.
     */
    fun setFilter(filter: TransactionFilter) {
        _filter.value = filter
    }

    /**
     * Fire-and-forget: the write runs in viewModelScope and is cancelled if the ViewModel is
     * cleared before it finishes.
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

/**
 * Maps each subcategory id to its parent category id and name, and drops transactions with unknown
 * subcategories. Days come out newest first, and within a day items are ordered newest createdAt
 * first. If two categories share a subcategory id, toMap keeps the later one.
 */
internal fun groupTransactionsByDay(
    transactions: List<Transaction>,
    categories: List<Category>,
): List<TransactionDay> {
    // subcategoryId → (categoryId, subcategoryName)
    val subcatInfo: Map<String, Pair<String, String>> = categories
        .flatMap { cat -> cat.subcategories.map { sub -> sub.id to (cat.id to sub.name) } }
        .toMap()

    return transactions
        // Drop orphans: a transaction whose subcategory no longer exists in the
        // category tree cannot be displayed and would otherwise crash the lookup below.
        .filter { it.subcategoryId in subcatInfo }
        .groupBy { it.date }
        .map { (date, txns) ->
            TransactionDay(
                date = date,
                items = txns
                    .sortedByDescending { it.createdAt }
                    .map { tx ->
                        val (categoryId, subName) = subcatInfo.getValue(tx.subcategoryId)
                        // getValue cannot throw here, because the filter above kept only ids
                        // present in subcatInfo.
                        TransactionItem(
                            id = tx.id,
                            subcategoryId = tx.subcategoryId,
                            categoryId = categoryId,
                            subcategoryName = subName,
                            amount = tx.amount,
                            note = tx.note,
                            createdAt = tx.createdAt,
                            isIncome = tx.isIncome,
                            accountId = tx.accountId,
                        )
                    },
            )
        }
        .sortedByDescending { it.date }
}

/**
 * All date and amount bounds are inclusive. A day on exactly startDate passes, and so does an
 * amount equal to minAmount or maxAmount. A day is removed once none of its items survive.
 */
internal fun applyFilter(days: List<TransactionDay>, filter: TransactionFilter): List<TransactionDay> {
    if (!filter.isActive) return days
    return days.mapNotNull { day ->
        if (filter.startDate != null && day.date.isBefore(filter.startDate)) return@mapNotNull null
        if (filter.endDate != null && day.date.isAfter(filter.endDate)) return@mapNotNull null

        val items = day.items.filter { item ->
            if (filter.categoryIds.isNotEmpty() && item.categoryId !in filter.categoryIds) return@filter false
            if (filter.minAmount != null && item.amount < filter.minAmount) return@filter false
            if (filter.maxAmount != null && item.amount > filter.maxAmount) return@filter false
            // A note made only of whitespace counts as having no note.
            if (filter.requireNote && item.note.isNullOrBlank()) return@filter false
            // accountIds: null means all accounts pass (including untagged); Set<String?> filters specific accounts
            if (filter.accountIds != null && item.accountId !in filter.accountIds) return@filter false
            true
        }
        // copy keeps the day's date and swaps in only the surviving items.
        if (items.isEmpty()) null else day.copy(items = items)
    }
}

// Toggles accountId in/out of the current selection. Returns null when all accounts end up selected (= no filter).
internal fun toggleAccountSelection(current: Set<String?>?, accountId: String, allAccountIds: Set<String>): Set<String?>? {
    // A null selection means every account is selected, so the first toggle removes from the full
    // set. With all = {a,b,c}, toggling b from null gives {a,c}, and toggling b again gives
    // {a,b,c}, which returns null. Starting from {null}, toggling a gives {a} and drops the
    // untagged marker.
    val assigned = current?.filterNotNull()?.toSet() ?: allAccountIds
    val newAssigned = if (accountId in assigned) assigned - accountId else assigned + accountId
    // If every account is selected, treat as "no account filter"
    if (newAssigned.size >= allAccountIds.size) return null
    // If empty, include "no account" (null) so untagged transactions still appear
    return if (newAssigned.isEmpty()) setOf(null) else newAssigned
}
