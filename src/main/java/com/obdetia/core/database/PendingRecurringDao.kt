/*
 * Declares queries over a queue of pending recurring transactions: rows are inserted per job, read
 * back once due, and removed by id or by job.
 */
package com.obdetia.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PendingRecurringDao {
    /**
     * IGNORE skips rows whose id already exists instead of failing the batch.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(pending: List<PendingRecurringEntity>)

    @Query("SELECT * FROM pending_recurring_transactions WHERE dueDate <= :today ORDER BY dueDate")
    suspend fun dueOnOrBefore(today: String): List<PendingRecurringEntity>

    /**
     * Returns null when the job has no pending rows.
     */
    @Query("SELECT MAX(dueDate) FROM pending_recurring_transactions WHERE jobId = :jobId")
    suspend fun maxDueDate(jobId: String): String?

    @Query("DELETE FROM pending_recurring_transactions WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    @Query("DELETE FROM pending_recurring_transactions WHERE jobId = :jobId")
    suspend fun deleteByJobId(jobId: String)
}
