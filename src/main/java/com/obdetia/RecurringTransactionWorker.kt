package com.obdetia

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.obdetia.core.database.RecurringRepository
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Runs daily at [RUN_HOUR]:00 local time to process due recurring transactions
 * via [RecurringRepository.processDue].
 *
 * Self-re-enqueuing: each run schedules the next run at [RUN_HOUR]:00 the
 * following day — same pattern as [MonthlySnapshotWorker].
 */
class RecurringTransactionWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // WorkManager can start this worker without the Activity having run, so the repository is
        // initialised here first.
        RecurringRepository.init(applicationContext)
        RecurringRepository.getInstance().processDue(LocalDate.now())
        // Scheduled after processing, so the next delay is measured from when processing finishes.
        enqueueNext(applicationContext)
        return Result.success()
    }

    companion object {
        private const val UNIQUE_WORK_NAME = "recurring_transactions"
        /** The hour of day (0–23, local time) at which due recurrences are materialised. */
        private const val RUN_HOUR = 6

        /**
         * Enqueues a one-time worker that fires at [RUN_HOUR]:00 on the calling
         * device's local time zone. If `now` is already past today's [RUN_HOUR],
         * the first run is scheduled for tomorrow at [RUN_HOUR]:00. REPLACE policy
         * prevents duplicate chains.
         *
         * Called from [MainActivity.onCreate] and from inside [doWork] after each
         * successful run.
         */
        fun enqueueNext(context: Context) {
            val now = LocalDateTime.now()
            val todayAtRunHour = now.toLocalDate().atTime(RUN_HOUR, 0)
            // The check is strict, so a run at 06:00 or later targets tomorrow and the call from
            // doWork never reschedules the current run. From 05:30 the delay is 30 minutes; from
            // 14:00 it is 16 hours.
            val triggerTime = if (now.isBefore(todayAtRunHour)) {
                todayAtRunHour
            } else {
                now.toLocalDate().plusDays(1).atTime(RUN_HOUR, 0)
            }
            val initialDelay = Duration.between(now, triggerTime)

            val request = OneTimeWorkRequest.Builder(RecurringTransactionWorker::class.java)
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
