package com.obdetia.feature.dashboard

/**
 * UI state for the dashboard.
 * Only *user-defined* categories appear here — system categories are kept off
 * the dashboard, so both the total budget and any category-level spending
 * exclude them.
 */
data class DashboardUiState(
    val totalSpending: Double = 0.0,
    val totalBudget: Double = 0.0,
    val daysLeftInMonth: Int = 0,
    val spendingByCategory: List<CategorySpending> = emptyList(),
) {
    val budgetStatus: BudgetStatus get() = budgetStatus(totalSpending, totalBudget)
    /**
     * With no total budget, any spending reads as 1.0, none as 0.0.
     */
    val percentUsed: Double
        get() = when {
            totalBudget > 0 -> totalSpending / totalBudget
            totalSpending > 0 -> 1.0
            else -> 0.0
        }
    /**
     * Negative when overspent, e.g. budget 500 and spending 620 give -120.
     */
    val remainingBalance: Double get() = totalBudget - totalSpending
    val hasCategories: Boolean get() = spendingByCategory.isNotEmpty()
}
