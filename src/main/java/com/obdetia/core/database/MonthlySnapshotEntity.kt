/*
 * Stores one budget and spending row per month and subcategory, with category names copied in, and
 * converts it to the MonthlySnapshot model.
 */
package com.obdetia.core.database

import androidx.room.Entity
import com.obdetia.core.model.MonthlySnapshot
import java.time.YearMonth

/**
 * The composite key allows only one row per yearMonth and subcategoryId pair.
 */
@Entity(
    tableName = "monthly_snapshots",
    primaryKeys = ["yearMonth", "subcategoryId"]
)
data class MonthlySnapshotEntity(
    val yearMonth: String,
    val subcategoryId: String,
    val subcategoryName: String,
    val categoryId: String,
    val categoryName: String,
    val budget: Double,
    val spent: Double,
    val snapshotAt: Long,
)

/**
 * YearMonth.parse needs the yyyy-MM text form and throws on any other form.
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
