/*
 * Groups budgeted subcategories under one name and icon.
 */
package com.obdetia.core.model

data class Category(
    val id: String,
    val name: String,
    val icon: CategoryIcon,
    val subcategories: List<Subcategory>
) {
    /**
     * Recomputed on every read; 0.0 when there are no subcategories.
     */
    val monthlyBudget: Double
        get() = subcategories.sumOf { it.monthlyBudget }
}
