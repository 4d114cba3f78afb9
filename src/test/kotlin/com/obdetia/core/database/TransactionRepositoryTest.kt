/*
 * Covers TransactionRepository's add, month query, field updates and soft delete in one sequence.
 * Rows are listed newest date first, and each update must change only its own field.
 */
package com.obdetia.core.database

import com.obdetia.TestApp
import com.obdetia.await
import com.obdetia.core.model.Transaction
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransactionRepositoryTest {
    private lateinit var repository: TransactionRepository

    @Before
    fun setUp() {
        TestApp.start()
        repository = TransactionRepository.getInstance()
    }

    @Test
    fun transactionsAreAddedReadByMonthEditedAndSoftDeleted() = runBlocking {
        repository.addTransaction(12.5, "food", LocalDate.of(2026, 3, 5), note = "lunch", accountId = "a")
        repository.addTransaction(40.0, "fuel", LocalDate.of(2026, 3, 31))
        repository.addTransaction(99.0, "rent", LocalDate.of(2026, 4, 1))

        // The 31 March row is inside March and the 1 April row is outside it, so March has 2 rows.
        val march = repository.transactionsForMonth(YearMonth.of(2026, 3)).await { it.size == 2 }
        assertEquals(listOf("fuel", "food"), march.map { it.subcategoryId })
        val lunch = march.last()
        // The expected value uses the constructor's defaults for the remaining fields, so the
        // stored row must match them, including being an expense.
        assertEquals(Transaction(lunch.id, 12.5, "food", LocalDate.of(2026, 3, 5), lunch.createdAt, "lunch", accountId = "a"), lunch)

        repository.updateNote(lunch.id, "dinner")
        repository.updateAmount(lunch.id, 20.0)
        repository.updateAccount(lunch.id, "b")
        repository.updateType(lunch.id, true)
        val edited = repository.transactions.await { list -> list.any { it.id == lunch.id && it.isIncome } }
            .first { it.id == lunch.id }
        // Comparing against a copy that changes only these four fields shows that no other field
        // was altered.
        assertEquals(lunch.copy(note = "dinner", amount = 20.0, accountId = "b", isIncome = true), edited)

        repository.softDeleteTransaction(lunch.id)
        val left = repository.transactions.await { list -> list.none { it.id == lunch.id } }
        assertEquals(listOf("rent", "fuel"), left.map { it.subcategoryId })
    }
}
