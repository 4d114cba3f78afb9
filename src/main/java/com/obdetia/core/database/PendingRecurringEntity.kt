/*
 * One queued occurrence of a recurring job, keyed by its own id, with an optional account and
 * isIncome defaulting to false.
 */
package com.obdetia.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pending_recurring_transactions")
data class PendingRecurringEntity(
    @PrimaryKey val id: String,
    val jobId: String,
    val dueDate: String,
    val amount: Double,
    val subcategoryId: String,
    val accountId: String? = null,
    val isIncome: Boolean = false,
)
