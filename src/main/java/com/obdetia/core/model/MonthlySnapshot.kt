/*
 * Records one subcategory's budget and spending for a month, with the names stored next to the
 * IDs.
 */
package com.obdetia.core.model

import java.time.YearMonth

data class MonthlySnapshot(
    val yearMonth: YearMonth,
    val subcategoryId: String,
    val subcategoryName: String,
    val categoryId: String,
    val categoryName: String,
    val budget: Double,
    val spent: Double,
    val snapshotAt: Long
)
