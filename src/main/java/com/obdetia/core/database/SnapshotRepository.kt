package com.obdetia.core.database

import android.content.Context
import com.obdetia.core.model.MonthlySnapshot
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Monthly reporting snapshots — an archive of the budgets/spending as they stood when
 * each month was captured, kept apart from the live data.
 */
class SnapshotRepository private constructor(
    private val snapshotDao: SnapshotDao,
    private val categoryDao: CategoryDao,
    private val transactionDao: TransactionDao,
) {
    val snapshots: Flow<List<MonthlySnapshot>> =
        snapshotDao.observeSnapshots().map { rows -> rows.map { it.toModel() } }

    /**
     * Captures [yearMonth]'s rollup, idempotently (no-op if already taken).
     */
    suspend fun takeSnapshot(yearMonth: YearMonth, snapshotAt: Long = System.currentTimeMillis()) {
        val yearMonthStr = yearMonth.toString()
        // A month that already has rows is never rewritten, so later edits to its live data do not
        // reach the archive.
        if (snapshotDao.hasSnapshot(yearMonthStr)) return

        val subcategories = categoryDao.allSubcategoriesForSnapshot()
        // Both ends are inclusive ISO dates, from day 1 to the month's real last day (28 to 31).
        val spentBySubcategory = transactionDao
            .spendingBySubcategory(yearMonth.atDay(1).toString(), yearMonth.atEndOfMonth().toString())
            .associate { it.subcategoryId to it.spent }

        val rows = buildSnapshotRows(yearMonthStr, subcategories, spentBySubcategory, snapshotAt)
        // With no rows nothing is stored, so a later call will try that month again.
        if (rows.isEmpty()) return
        snapshotDao.insertSnapshots(rows)
    }

    /**
     * Takes snapshots for every month from the earliest entered transaction up to (but not
     * including) the current month. Idempotent, and the current month is left live.
     */
    suspend fun backfillMissingSnapshots(now: YearMonth = YearMonth.now()) {
        // With no entered transactions there is nothing to backfill.
        val earliestRaw = transactionDao.earliestEntryDate() ?: return
        var month = YearMonth.from(LocalDate.parse(earliestRaw))
        // If the earliest entry falls in the current month, the loop never runs.
        val lastClosed = now.minusMonths(1)
        while (!month.isAfter(lastClosed)) {
            takeSnapshot(month)
            month = month.plusMonths(1)
        }
    }

    companion object {
        @Volatile private var instance: SnapshotRepository? = null

        fun init(context: Context) {
            // The second null check stops two threads that both saw null from each building a
            // repository.
            if (instance == null) synchronized(this) {
                if (instance == null) {
                    val db = EvergreenDatabase.getInstance(context)
                    instance = SnapshotRepository(db.snapshotDao(), db.categoryDao(), db.transactionDao())
                }
            }
        }

        /**
         * Throws IllegalStateException until init has run.
         */
        fun getInstance(): SnapshotRepository =
            checkNotNull(instance) { "SnapshotRepository.init(context) must be called first" }
    }
}

/**
 * From the full subcategory set and one month's spending map, decide which rows
 * to carry forward and build their snapshot entities.
 *
 * Keeps every active subcategory (deletedAt == null), plus any deleted
 * subcategory with money spent that month. A deleted subcategory with no
 * spending that month is excluded entirely.
 */
fun buildSnapshotRows(
    yearMonth: String,
    subcategories: List<SubcategorySnapshotSource>,
    spendingBySubcategory: Map<String, Double>,
    snapshotAt: Long,
): List<MonthlySnapshotEntity> = subcategories
    .filter { it.subcategoryDeletedAt == null || (spendingBySubcategory[it.subcategoryId] ?: 0.0) > 0.0 }
    .map { source ->
        MonthlySnapshotEntity(
            yearMonth = yearMonth,
            subcategoryId = source.subcategoryId,
            subcategoryName = source.subcategoryName,
            categoryId = source.categoryId,
            categoryName = source.categoryName,
            budget = source.budget,
            spent = spendingBySubcategory[source.subcategoryId] ?: 0.0,
            snapshotAt = snapshotAt,
        )
    }
