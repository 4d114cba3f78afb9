package com.obdetia.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.obdetia.core.model.RecurringJob
import com.obdetia.core.model.Reoccurrence
import java.time.LocalDate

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

/**
 * valueOf throws for an unknown reoccurrence name, and LocalDate.parse throws for non-ISO text.
 * deletedAt is not carried into the model.
 */
internal fun RecurringJobEntity.toModel(): RecurringJob = RecurringJob(
    id = id,
    amount = amount,
    subcategoryId = subcategoryId,
    reoccurrence = Reoccurrence.valueOf(reoccurrence),
    startDate = LocalDate.parse(startDate),
    accountId = accountId,
    isIncome = isIncome,
    createdAt = createdAt,
)
