package com.obdetia

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.obdetia.core.database.SnapshotRepository
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth

/**
 * Takes a snapshot on the last day of the month at 23:00 local time, then
 * re-enqueues for the next month-end. Also triggers
 * [SnapshotRepository.backfillMissingSnapshots] to catch any months missed
 * during downtime.
 *
 * Enqueueing is done via [enqueueNext] in the companion object.
 */
class MonthlySnapshotWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // WorkManager can start this worker in a process where MainActivity never ran, so the
        // repository is initialised here before instance is read.
        SnapshotRepository.init(applicationContext)
        val repo = SnapshotRepository.getInstance()

        // Always run backfill first to catch any missed months during downtime.
        repo.backfillMissingSnapshots()

        // When triggered on the actual last day of the month, snapshot that month.
        val today = LocalDate.now()
        val lastDayOfMonth = today.withDayOfMonth(today.lengthOfMonth())
        // A run that starts after midnight sees the first day of the next month and takes no
        // snapshot here.
        if (today == lastDayOfMonth) {
            repo.takeSnapshot(YearMonth.from(today))
        }

        enqueueNext(applicationContext)
        return Result.success()
    }

    companion object {
        private const val UNIQUE_WORK_NAME = "monthly_snapshot"

        /**
         * Enqueues a one-time worker scheduled to fire at 23:00 on the last day of
         * the current month (or next month if already past that time).
         * REPLACE policy prevents duplicate chains.
         */
        fun enqueueNext(context: Context) {
            val now = LocalDateTime.now()

            // Target: last day of current month at 23:00.
            val lastDayThisMonth = YearMonth.from(now).atEndOfMonth()
            val target = lastDayThisMonth.atTime(23, 0)
            // The check is strict, so a run at exactly 23:00 on the last day schedules the
            // following month rather than itself again with zero delay. From 31 Jan 23:15 the
            // target becomes 28 or 29 Feb at 23:00.
            val triggerTime = if (now.isBefore(target)) {
                target
            } else {
                // Already past this month's trigger — schedule for end of next month
                val lastDayNextMonth = YearMonth.from(now).plusMonths(1).atEndOfMonth()
                lastDayNextMonth.atTime(23, 0)
            }

            // From 10 Mar 09:00 the delay to 31 Mar 23:00 is 21 days 14 hours.
            val initialDelay = Duration.between(now, triggerTime)

            val request = OneTimeWorkRequest.Builder(MonthlySnapshotWorker::class.java)
                .setInitialDelay(initialDelay)
                .build()

            WorkManager.getInstance(context.applicationContext)
                .enqueueUniqueWork(
                    UNIQUE_WORK_NAME,
                    ExistingWorkPolicy.REPLACE,
                    request,
                )
        }
    }
}
