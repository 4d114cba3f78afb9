package com.obdetia.feature.dashboard

import com.obdetia.core.model.Category
import com.obdetia.core.model.Transaction
import java.time.LocalDate
import java.time.YearMonth

/** Share of a budget at or above which it reads as about to run out. */
const val NEAR_LIMIT_THRESHOLD = 0.9

/** How spending stands against its monthly budget. */
fun budgetStatus(
    spent: Double,
    budget: Double,
): BudgetStatus =
    when {
        // A zero or negative budget can't be divided by, so any spending against it counts as
        // over.
        budget <= 0 -> if (spent > 0) BudgetStatus.OverBudget else BudgetStatus.OnTrack
        // This is checked before the ratio, because otherwise spending past the budget would only
        // read as near the limit.
        spent > budget -> BudgetStatus.OverBudget
        spent / budget >= NEAR_LIMIT_THRESHOLD -> BudgetStatus.NearLimit
        else -> BudgetStatus.OnTrack
    }

/**
 * Today counts as a day left, so 30 June gives 30 - 30 + 1 = 1.
 */
fun daysLeftInMonth(today: LocalDate): Int =
    YearMonth.from(today).lengthOfMonth() - today.dayOfMonth + 1

/**
 * Only exactly one is singular, so zero reads "0 days left".
 */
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
    // Spending in a subcategory that no category lists is left out of every total.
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
    return MonthlySpending(
        totalSpending = categorySpending.sumOf { it.amount },
        categories = categorySpending.sortedByDescending { it.percentUsed },
    )
}
