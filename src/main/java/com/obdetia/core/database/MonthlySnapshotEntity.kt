package com.obdetia.core.database

import androidx.room.Entity

/**
 * One row per subcategory per month; saving the same pair again targets that same row.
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
