/*
 * Reads and writes recurring jobs. Soft-deleted rows are excluded from both reads instead of being
 * removed.
 */
package com.obdetia.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RecurringJobDao {
    @Query("SELECT * FROM recurring_jobs WHERE isDeleted = 0 ORDER BY updatedAt DESC")
    fun observeActiveJobs(): Flow<List<RecurringJobEntity>>

    @Query("SELECT * FROM recurring_jobs WHERE isDeleted = 0")
    suspend fun activeJobs(): List<RecurringJobEntity>

    /**
     * REPLACE swaps out any existing row that has the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertJob(job: RecurringJobEntity)

    /**
     * Only flags the row and sets updatedAt, which defaults to the time of the call.
     */
    @Query("UPDATE recurring_jobs SET isDeleted = 1, updatedAt = :deletedAt WHERE jobId = :jobId")
    suspend fun softDeleteJob(jobId: String, deletedAt: Long = System.currentTimeMillis())
}
