package com.obdetia.core.database

/**
 * From the full subcategory set and one month's spending map, decide which rows
 * to carry forward and build their snapshot entities.
 *
 * Keeps every active subcategory (deletedAt == null), plus any deleted
 * subcategory with money spent that month. A deleted subcategory with no
 * spending that month is excluded entirely.
 */
fun buildSnapshotRows(
    yearMonth: String,
    subcategories: List<SubcategorySnapshotSource>,
    spendingBySubcategory: Map<String, Double>,
    snapshotAt: Long,
): List<MonthlySnapshotEntity> = subcategories
    .filter { it.subcategoryDeletedAt == null || (spendingBySubcategory[it.subcategoryId] ?: 0.0) > 0.0 }
    .map { source ->
        MonthlySnapshotEntity(
            yearMonth = yearMonth,
            subcategoryId = source.subcategoryId,
            subcategoryName = source.subcategoryName,
            categoryId = source.categoryId,
            categoryName = source.categoryName,
            budget = source.budget,
            spent = spendingBySubcategory[source.subcategoryId] ?: 0.0,
            snapshotAt = snapshotAt,
        )
    }
