@file:JvmName("MonthlySnapshotEntityKt")

package com.obdetia.core.database

import com.obdetia.core.model.MonthlySnapshot
import java.time.YearMonth

/**
 * yearMonth must be stored as yyyy-MM text, because YearMonth.parse throws on any other form.
 */
fun MonthlySnapshotEntity.toModel() = MonthlySnapshot(
    yearMonth = YearMonth.parse(yearMonth),
    subcategoryId = subcategoryId,
    subcategoryName = subcategoryName,
    categoryId = categoryId,
    categoryName = categoryName,
    budget = budget,
    spent = spent,
    snapshotAt = snapshotAt,
)
