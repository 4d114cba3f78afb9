package com.obdetia.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A recurring budget job.
 *
 * Its occurrences are generated as pending entries rather than real budget
 * entries.
 */
@Entity(tableName = "recurring_jobs")
public data class RecurringJobEntity(
    @PrimaryKey val id: String,
    val amount: Double,
    val subcategoryId: String,
    val reoccurrence: String,
    /** ISO-8601 local date the job starts on. */
    val startDate: String,
    val accountId: String? = null,
    val isIncome: Boolean = false,
    val createdAt: Long,
    val deletedAt: Long? = null,
)
