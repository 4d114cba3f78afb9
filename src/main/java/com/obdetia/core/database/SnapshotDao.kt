/*
 * Declares the queries on monthly_snapshots: a flow of all rows ordered by yearMonth, a check for
 * whether one month exists, and a bulk insert that replaces rows on conflict.
 */
package com.obdetia.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** Monthly-snapshot queries. */
@Dao
public interface SnapshotDao {
    @Query("SELECT * FROM monthly_snapshots ORDER BY yearMonth")
    public fun observeSnapshots(): Flow<List<MonthlySnapshotEntity>>

    @Query("SELECT EXISTS(SELECT 1 FROM monthly_snapshots WHERE yearMonth = :yearMonth)")
    public suspend fun hasSnapshot(yearMonth: String): Boolean

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public suspend fun insertSnapshots(snapshots: List<MonthlySnapshotEntity>)
}
