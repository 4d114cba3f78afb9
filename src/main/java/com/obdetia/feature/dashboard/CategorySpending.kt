/*
 * Pairs a category's month total with its subcategory breakdown and derives budget use and status
 * from its monthly budget.
 */
package com.obdetia.feature.dashboard

import com.obdetia.core.model.Category

/** Aggregated spending info for a category within the current month. */
data class CategorySpending(
    val category: Category,
    val amount: Double,
    val subcategories: List<SubcategorySpending> = emptyList(),
) {
    val budget: Double get() = category.monthlyBudget
    val percentUsed: Double
        get() = when {
            budget > 0 -> amount / budget
            // With no budget, any spending counts as fully used (1.0).
            amount > 0 -> 1.0
            else -> 0.0
        }
    val status: BudgetStatus get() = budgetStatus(amount, budget)
}
