/*
 * Tests how RecurringRepository turns jobs into dated transactions, and the pure generatePending
 * helper behind it. With a fixed today, processDue writes every occurrence up to the given date
 * without repeating one. A deleted job stops producing rows. generatePending keeps a job on its
 * anchor day and resumes strictly after a cursor date.
 */
package com.obdetia.core.database

import com.obdetia.TestApp
import com.obdetia.await
import com.obdetia.core.model.Reoccurrence
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecurringRepositoryTest {
    private lateinit var recurring: RecurringRepository
    private lateinit var transactions: TransactionRepository

    @Before
    fun setUp() {
        TestApp.start()
        recurring = RecurringRepository.getInstance()
        transactions = TransactionRepository.getInstance()
    }

    @Test
    fun dueOccurrencesBecomeTransactionsOnTheirDayAndDeletingAJobDropsTheRest() = runBlocking {
        // A fixed date keeps the due dates independent of the clock.
        val today = LocalDate.of(2026, 3, 10)
        // Monthly rent anchored on 10 February is due 10 February and 10 March, giving 2 rows.
        // Salary starts on 20 March, after today, so it adds none yet.
        recurring.addRecurringJob(900.0, "rent", Reoccurrence.MONTHLY, LocalDate.of(2026, 2, 10), accountId = "a", today = today)
        recurring.addRecurringJob(3000.0, "salary", Reoccurrence.WEEKLY, LocalDate.of(2026, 3, 20), isIncome = true, today = today)
        val jobs = recurring.jobs.await { it.size == 2 }

        recurring.processDue(today)
        // A second run on the same day writes nothing new, so the count stays at 2.
        recurring.processDue(today)
        val written = transactions.transactions.await { it.size == 2 }
        assertEquals(listOf("2026-03-10", "2026-02-10"), written.map { it.date.toString() })
        assertEquals(listOf(true, true), written.map { it.isRecurring && it.accountId == "a" })

        // Later runs top the pending rows up from where they stopped.
        recurring.processDue(LocalDate.of(2026, 4, 10))
        // By 10 April rent adds one row and weekly salary adds 20 and 27 March and 3 and 10 April:
        // 2 + 1 + 4 = 7.
        val april = transactions.transactions.await { it.size == 7 }
        assertEquals(4, april.count { it.subcategoryId == "salary" && it.isIncome })

        recurring.deleteRecurringJob(jobs.first { it.subcategoryId == "salary" }.id)
        assertEquals(listOf("rent"), recurring.jobs.await { it.size == 1 }.map { it.subcategoryId })
        // With salary deleted, 10 May adds only rent's May row, giving 8.
        recurring.processDue(LocalDate.of(2026, 5, 10))
        val may = transactions.transactions.await { it.size == 8 }
        assertEquals("2026-05-10", may.first().date.toString())

        // Saving a job again under its id replaces the stored one.
        val rent = jobs.first { it.subcategoryId == "rent" }
        // Inserting an entity directly through the DAO under an existing id must replace that job,
        // which the next await observes.
        EvergreenDatabase.getInstance(TestApp.context).recurringJobDao()
            .insertJob(RecurringJobEntity(rent.id, 950.0, "rent", Reoccurrence.MONTHLY.name, "2026-02-10", createdAt = 0))
        assertEquals(listOf(950.0), recurring.jobs.await { it.single().amount != 900.0 }.map { it.amount })
    }

    @Test
    fun pendingOccurrencesFollowTheAnchorAndResumeStrictlyAfterTheCursor() {
        // An anchor of 31 January is clamped to each shorter month's last day but returns to the
        // 31st when a month has one, so February gives 28 and March gives 31.
        val job = RecurringJobEntity("j", 1.0, "s", Reoccurrence.MONTHLY.name, "2026-01-31", createdAt = 0)
        val all = generatePending(job, lastGenerated = null, horizon = LocalDate.of(2026, 4, 30))
        assertEquals(listOf("2026-01-31", "2026-02-28", "2026-03-31", "2026-04-30"), all.map { it.dueDate })
        // The cursor is exclusive: the 28 February occurrence is not produced again.
        val rest = generatePending(job, lastGenerated = LocalDate.of(2026, 2, 28), horizon = LocalDate.of(2026, 4, 30))
        assertEquals(listOf("2026-03-31", "2026-04-30"), rest.map { it.dueDate })
        // A horizon before the anchor date yields no occurrences.
        assertEquals(emptyList<PendingRecurringEntity>(), generatePending(job, null, LocalDate.of(2026, 1, 30)))
    }
}
