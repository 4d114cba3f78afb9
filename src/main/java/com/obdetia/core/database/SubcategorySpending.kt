package com.obdetia.core.database

/** Total spend per subcategory for a given date range. */
data class SubcategorySpending(
    val subcategoryId: String,
    val spent: Double
)
