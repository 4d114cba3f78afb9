/*
 * Builds the dashboard state by combining the current month's transactions with the user-defined
 * categories. A month flow re-emits every minute, and flatMapLatest switches to that month's
 * transaction query. Each emission runs computeSpendingByCategory, sums the category budgets and
 * counts the days left in the month. The result is shared while subscribed, and the upstream stays
 * alive for 5 seconds after the last collector leaves.
 */
package com.obdetia.feature.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdetia.core.database.CategoryRepository
import com.obdetia.core.database.TransactionRepository
import com.obdetia.core.model.Category
import com.obdetia.core.model.Transaction
import com.obdetia.core.model.isSystem
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.*
import java.time.LocalDate
import java.time.YearMonth

class DashboardViewModel : ViewModel() {

    /**
     * distinctUntilChanged drops repeated months, so the transaction query is only restarted when
     * the month rolls over.
     */
    private val currentMonth: Flow<YearMonth> = flow {
        while (true) {
            emit(YearMonth.now())
            delay(60_000L) // refresh periodically so month rollovers are picked up
        }
    }.distinctUntilChanged()

    val uiState: StateFlow<DashboardUiState> = combine(
        currentMonth.flatMapLatest { month -> TransactionRepository.getInstance().transactionsForMonth(month).map { month to it } },
        CategoryRepository.getInstance().categories,
    ) { (month, transactions), allCategories ->
        val categories = allCategories.filter { !it.isSystem }
        val spending = computeSpendingByCategory(transactions, categories, month)
        // The total budget is the sum of category budgets, not of subcategory budgets.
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

/** Share of a budget at or above which it reads as about to run out. */
const val NEAR_LIMIT_THRESHOLD = 0.9

/** How spending stands against its monthly budget. */
fun budgetStatus(
    spent: Double,
    budget: Double,
): BudgetStatus =
    when {
        // With a zero or negative budget, any spending is over budget and no spending is on track.
        budget <= 0 -> if (spent > 0) BudgetStatus.OverBudget else BudgetStatus.OnTrack
        spent > budget -> BudgetStatus.OverBudget
        // Example: 90 spent of 100 gives 0.9, so NearLimit; exactly 100 also lands here because
        // spent > budget is false.
        spent / budget >= NEAR_LIMIT_THRESHOLD -> BudgetStatus.NearLimit
        else -> BudgetStatus.OnTrack
    }

/**
 * Today counts as a day left: on the 30th of a 30-day month, 30 - 30 + 1 = 1.
 */
fun daysLeftInMonth(today: LocalDate): Int =
    YearMonth.from(today).lengthOfMonth() - today.dayOfMonth + 1

fun daysLeftLabel(days: Int): String = if (days == 1) "1 day left" else "$days days left"

/**
 * Sums the month's non-income spending per known subcategory and rolls it up per category,
 * with the most-used budgets first.
 */
fun computeSpendingByCategory(
    transactions: List<Transaction>,
    categories: List<Category>,
    month: YearMonth,
): MonthlySpending {
    // Transactions whose subcategory is not in these categories are ignored.
    val subcategoryIds = categories.flatMap { it.subcategories }.mapTo(HashSet()) { it.id }
    val spentBySubcategory =
        transactions
            .filter { YearMonth.from(it.date) == month && !it.isIncome }
            .filter { it.subcategoryId in subcategoryIds }
            .groupBy { it.subcategoryId }
            .mapValues { (_, txns) -> txns.sumOf { it.amount } }
    val categorySpending =
        categories
            .mapNotNull { category ->
                // Show subcategories that are budgeted or spent against; skip categories with none.
                val subcategories =
                    category.subcategories
                        .filter { it.monthlyBudget > 0 || it.id in spentBySubcategory }
                        .map { SubcategorySpending(it, spentBySubcategory[it.id] ?: 0.0) }
                        .sortedByDescending { it.amount }
                if (subcategories.isEmpty()) return@mapNotNull null
                CategorySpending(
                    category = category,
                    amount = subcategories.sumOf { it.amount },
                    subcategories = subcategories,
                )
            }
    // Categories are ordered by share of budget used, so an unbudgeted category with spending
    // (1.0) ranks alongside fully used ones.
    return MonthlySpending(
        totalSpending = categorySpending.sumOf { it.amount },
        categories = categorySpending.sortedByDescending { it.percentUsed },
    )
}
