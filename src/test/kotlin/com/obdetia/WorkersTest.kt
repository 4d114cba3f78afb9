/*
 * Runs the recurring-transaction and monthly-snapshot workers under Robolectric with a synchronous
 * test WorkManager. Each test seeds a repository, enqueues the worker through its enqueueNext,
 * then forces the pending run's initial delay as met so the run starts at once. After that it
 * checks the rows the run wrote, and that the run enqueued a follow-up under the same unique name.
 */
package com.obdetia

import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.obdetia.core.database.RecurringRepository
import com.obdetia.core.database.SnapshotRepository
import com.obdetia.core.database.TransactionRepository
import com.obdetia.core.model.Reoccurrence
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    private val context get() = TestApp.context

    @Before
    fun setUp() {
        TestApp.start()
        // SynchronousExecutor runs each worker on the calling thread, so a run's writes happen
        // inside the test's own flow of control.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
        )
    }

    /** Lets the pending run of [name] start, and waits for the run it enqueues next. */
    private fun runAndAwaitNext(name: String) {
        val workManager = WorkManager.getInstance(context)
        // single() requires exactly one work item under the name, so enqueueNext must have been
        // called once beforehand.
        val first = workManager.getWorkInfosForUniqueWork(name).get().single()
        // getTestDriver returns non-null only after initializeTestWorkManager has run in setUp.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setInitialDelayMet(first.id)
        val deadline = System.currentTimeMillis() + 5_000
        // Polls every 20 ms for an ENQUEUED item with a new id, which is the follow-up run; after
        // five seconds check throws IllegalStateException.
        while (workManager.getWorkInfosForUniqueWork(name).get().none { it.id != first.id && it.state == WorkInfo.State.ENQUEUED }) {
            check(System.currentTimeMillis() < deadline) { "$name enqueued no next run" }
            Thread.sleep(20)
        }
    }

    @Test
    fun recurringWorkerWritesDueTransactionsAndEnqueuesItsNextRun() = runBlocking {
        // A weekly job anchored 7 days back is due then and again today, giving the 2 rows
        // awaited, newest first.
        RecurringRepository.getInstance().addRecurringJob(
            20.0, "gym", Reoccurrence.WEEKLY, LocalDate.now().minusDays(7),
        )
        RecurringTransactionWorker.enqueueNext(context)
        runAndAwaitNext("recurring_transactions")
        val written = TransactionRepository.getInstance().transactions.await { it.size == 2 }
        assertEquals(listOf(LocalDate.now(), LocalDate.now().minusDays(7)), written.map { it.date })
    }

    @Test
    fun snapshotWorkerBackfillsClosedMonthsAndEnqueuesItsNextRun() {
        // A row two months back leaves the two previous months closed and due for backfill.
        runBlocking { TransactionRepository.getInstance().addTransaction(5.0, "coffee", LocalDate.now().minusMonths(2)) }
        MonthlySnapshotWorker.enqueueNext(context)
        runAndAwaitNext("monthly_snapshot")
        // On a month's last day the current month is taken too.
        val closed = setOf(YearMonth.now().minusMonths(2), YearMonth.now().minusMonths(1))
        SnapshotRepository.getInstance().snapshots.await { rows -> rows.map { it.yearMonth }.containsAll(closed) }
    }
}
