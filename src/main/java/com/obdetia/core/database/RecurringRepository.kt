package com.obdetia.core.database

import android.content.Context
import com.obdetia.core.model.RecurringJob
import com.obdetia.core.model.Reoccurrence
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Owns the recurring-job lifecycle: creating jobs, deleting them, and the
 * catch-up that materialises due occurrences into real transactions.
 */
class RecurringRepository private constructor(
    private val jobDao: RecurringJobDao,
    private val pendingDao: PendingRecurringDao,
    private val transactionDao: TransactionDao,
) {

    val jobs: Flow<List<RecurringJob>> =
        jobDao.observeActiveJobs().map { rows -> rows.map { it.toModel() } }

    /**
     * Adds a job and creates its pending occurrences up to the horizon.
     */
    suspend fun addRecurringJob(
        amount: Double,
        subcategoryId: String,
        reoccurrence: Reoccurrence,
        startDate: LocalDate,
        accountId: String? = null,
        isIncome: Boolean = false,
        today: LocalDate = LocalDate.now(),
        createdAt: Long = System.currentTimeMillis(),
    ) {
        val job = RecurringJobEntity(
            id = Uuid7.newId(),
            amount = amount,
            subcategoryId = subcategoryId,
            reoccurrence = reoccurrence.name,
            startDate = startDate.toString(),
            accountId = accountId,
            isIncome = isIncome,
            createdAt = createdAt,
        )
        jobDao.insertJob(job)
        // A null cursor means generation starts from the job's own start date.
        pendingDao.insertAll(generatePending(job, lastGenerated = null, horizon = horizonOf(today)))
        // Anything due on or before today is left for processDue().
    }

    /** Deleting a job also drops its still-pending occurrences. */
    suspend fun deleteRecurringJob(jobId: String) {
        jobDao.softDeleteJob(jobId)
        pendingDao.deleteByJobId(jobId)
    }

    /**
     * The catch-up.
     *
     * 1. Top up every job's pending rows to the time horizon, resuming from the
     *    last materialised due date.
     * 2. Materialise every pending row due on or before today into a
     *    transaction, then drop it.
     */
    suspend fun processDue(
        today: LocalDate = LocalDate.now(),
        createdAt: Long = System.currentTimeMillis(),
    ) {
        val horizon = horizonOf(today)

        // Top-up runs before materialising, so anything that has come due since the last run
        // exists as a pending row by now.
        for (job in jobDao.activeJobs()) {
            // Resumes after the latest still-pending due date; null when the job has no pending
            // rows.
            val cursor = pendingDao.maxDueDate(job.id)?.let(LocalDate::parse)
            pendingDao.insertAll(generatePending(job, cursor, horizon))
        }

        // Dates are stored as ISO yyyy-MM-dd strings, which sort in date order, so a string
        // comparison works as a date comparison.
        val due = pendingDao.dueOnOrBefore(today.toString())
        for (row in due) {
            transactionDao.insertTransaction(
                TransactionEntity(
                    id = Uuid7.newId(),
                    amount = row.amount,
                    subcategoryId = row.subcategoryId,
                    entryDate = row.dueDate, // backdate to the scheduled date
                    createdAt = createdAt,
                    isRecurring = true,
                    isIncome = row.isIncome,
                    accountId = row.accountId,
                )
            )
        }
        // Pending rows are dropped only after every transaction is inserted, so a failure before
        // this line leaves them pending for the next run.
        if (due.isNotEmpty()) pendingDao.deleteByIds(due.map { it.id })
    }

    /**
     * How far ahead pending occurrences are kept.
     */
    private fun horizonOf(today: LocalDate): LocalDate = today.plusDays(HORIZON_DAYS)

    companion object {
        // 31 days, the longest gap between two monthly occurrences, so every job keeps a pending
        // row to resume from after its due ones are materialised.
        private const val HORIZON_DAYS = 31L

        @Volatile
        private var instance: RecurringRepository? = null

        // Double-checked locking: later calls return at once, and @Volatile makes the assigned
        // instance visible to other threads.
        fun init(context: Context) {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        val db = EvergreenDatabase.getInstance(context)
                        instance = RecurringRepository(
                            db.recurringJobDao(),
                            db.pendingRecurringDao(),
                            db.transactionDao(),
                        )
                    }
                }
            }
        }

        // Throws IllegalStateException until init has run.
        fun getInstance(): RecurringRepository =
            checkNotNull(instance) { "RecurringRepository.init(context) must be called first" }
    }
}

/**
 * The pending entries to create for [job] up to [horizon] (inclusive), given the
 * latest pending date already generated.
 *
 * Occurrences are derived from the anchor ([RecurringJobEntity.startDate]) by
 * index: occurrence `k` is `reoccurrence.occurrence(anchor, k)`. Only occurrences
 * strictly after [lastGenerated] (or all, when nothing has been generated yet)
 * and on/before [horizon] are emitted.
 */
internal fun generatePending(
    job: RecurringJobEntity,
    lastGenerated: LocalDate?,
    horizon: LocalDate,
): List<PendingRecurringEntity> {
    // Throws on a non-ISO startDate or an unknown reoccurrence name before anything is generated.
    val anchor = LocalDate.parse(job.startDate)
    val reoccurrence = Reoccurrence.valueOf(job.reoccurrence)
    val pending = mutableListOf<PendingRecurringEntity>()
    var index = 0L
    while (true) {
        val date = reoccurrence.occurrence(anchor, index)
        // If the anchor itself is after horizon, the result is empty.
        if (date.isAfter(horizon)) break
        // Strictly after, so an occurrence equal to lastGenerated is not emitted twice. With
        // occurrences 0..3 on or before horizon and lastGenerated equal to occurrence 1, only 2
        // and 3 are returned.
        if (lastGenerated == null || date.isAfter(lastGenerated)) {
            // Each call mints fresh ids, so repeated calls with the same lastGenerated produce
            // distinct rows.
            pending += PendingRecurringEntity(
                id = Uuid7.newId(),
                jobId = job.id,
                dueDate = date.toString(),
                amount = job.amount,
                subcategoryId = job.subcategoryId,
                accountId = job.accountId,
                isIncome = job.isIncome,
            )
        }
        index++
    }
    return pending
}
