package com.obdetia.core.database

/**
 * One subcategory's identity and current budget as of snapshot time, plus
 * flattened parent category details -- everything MonthlySnapshotEntity needs
 * to be built.
 */
data class SubcategorySnapshotSource(
    val subcategoryId: String,
    val subcategoryName: String,
    val budget: Double,
    val subcategoryDeletedAt: Long?,
    val categoryId: String,
    val categoryName: String,
)
