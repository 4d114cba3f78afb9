/*
 * Smallest budget unit; its monthly budget adds into its category's total.
 */
package com.obdetia.core.model

data class Subcategory(
    val id: String,
    val name: String,
    val monthlyBudget: Double
)
