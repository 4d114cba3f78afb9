package com.obdetia.feature.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdetia.core.database.CategoryRepository
import com.obdetia.core.database.TransactionRepository
import com.obdetia.core.model.isSystem
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.*
import java.time.LocalDate
import java.time.YearMonth

class DashboardViewModel : ViewModel() {

    /**
     * Polled each minute; distinctUntilChanged passes only a new month, so flatMapLatest
     * re-queries once per rollover and cancels the old month's query.
     */
    private val currentMonth: Flow<YearMonth> = flow {
        while (true) {
            emit(YearMonth.now())
            delay(60_000L) // refresh periodically so month rollovers are picked up
        }
    }.distinctUntilChanged()

    /**
     * WhileSubscribed(5_000) keeps upstream alive five seconds after the last collector leaves, so
     * brief gaps don't restart the queries.
     */
    val uiState: StateFlow<DashboardUiState> = combine(
        currentMonth.flatMapLatest { month -> TransactionRepository.getInstance().transactionsForMonth(month).map { month to it } },
        CategoryRepository.getInstance().categories,
    ) { (month, transactions), allCategories ->
        val categories = allCategories.filter { !it.isSystem }
        val spending = computeSpendingByCategory(transactions, categories, month)
        // Only non-system categories count toward the total budget.
        val budget = categories.sumOf { it.monthlyBudget }
        DashboardUiState(
            totalSpending = spending.totalSpending,
            totalBudget = budget,
            daysLeftInMonth = daysLeftInMonth(LocalDate.now()),
            spendingByCategory = spending.categories,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = DashboardUiState(),
    )
}
