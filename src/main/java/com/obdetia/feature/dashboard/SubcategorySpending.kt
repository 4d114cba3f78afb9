/*
 * Pairs a subcategory with its spent amount, and works out a usage ratio and a status from the
 * subcategory's monthly budget.
 */
package com.obdetia.feature.dashboard

import com.obdetia.core.model.Subcategory

data class SubcategorySpending(
    val subcategory: Subcategory,
    val amount: Double,
) {
    /** Sub-budget for the month, or 0 for none. */
    val budget: Double get() = subcategory.monthlyBudget

    val percentUsed: Double
        get() =
            when {
                budget > 0 -> amount / budget
                // With no budget, any spending counts as fully used (1.0).
                amount > 0 -> 1.0
                else -> 0.0
            }

    val status: BudgetStatus get() = budgetStatus(amount, budget)
}
