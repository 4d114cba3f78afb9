package com.obdetia.core.database

import android.content.Context
import com.obdetia.core.model.Transaction
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Reads and writes transactions.
 *
 * Stores dates as `yyyy-MM-dd` strings — see [TransactionEntity].
 */
class TransactionRepository private constructor(private val dao: TransactionDao) {

    /** All active transactions in one month. */
    fun transactionsForMonth(month: YearMonth): Flow<List<Transaction>> {
        // The end bound is the month's last day, not the next month's first day. The range covers
        // the whole month only if the query includes its upper bound.
        val start = month.atDay(1).toString()
        val end = month.atEndOfMonth().toString()
        return dao.observeTransactionsInRange(start, end).map { entities ->
            entities.map { it.toModel() }
        }
    }

    /** Every active transaction regardless of month. */
    val transactions: Flow<List<Transaction>> =
        dao.observeActiveTransactions().map { entities -> entities.map { it.toModel() } }

    /** Records a new transaction stamped with a fresh UUIDv7. */
    suspend fun addTransaction(
        amount: Double,
        subcategoryId: String,
        date: LocalDate,
        note: String? = null,
        isIncome: Boolean = false,
        accountId: String? = null,
        createdAt: Long = System.currentTimeMillis(),
    ) {
        // The id timestamp is read at insert time, separately from createdAt, so the two can
        // differ. isRecurring is never set here, so new rows are always non-recurring.
        dao.insertTransaction(
            TransactionEntity(
                id = Uuid7.newId(),
                amount = amount,
                subcategoryId = subcategoryId,
                entryDate = date.toString(),
                createdAt = createdAt,
                note = note,
                isIncome = isIncome,
                accountId = accountId,
            ),
        )
    }

    /** Edits the free-text note. */
    suspend fun updateNote(transactionId: String, note: String?) {
        dao.updateNote(transactionId, note)
    }

    /** Edits the amount. */
    suspend fun updateAmount(transactionId: String, amount: Double) {
        dao.updateAmount(transactionId, amount)
    }

    /** Edits the account link. */
    suspend fun updateAccount(transactionId: String, accountId: String?) {
        dao.updateAccount(transactionId, accountId)
    }

    /** Switches direction — true for income, false for expense. */
    suspend fun updateType(transactionId: String, isIncome: Boolean) {
        dao.updateType(transactionId, isIncome)
    }

    /** Marks a transaction as soft-deleted. */
    suspend fun softDeleteTransaction(transactionId: String) {
        dao.softDeleteTransaction(transactionId)
    }

    companion object {
        /**
         * Volatile makes a fully built instance visible to the unsynchronized first check in other
         * threads.
         */
        @Volatile
        private var instance: TransactionRepository? = null

        /** Initializes the singleton from an application context. Idempotent. */
        fun init(context: Context) {
            if (instance == null) {
                synchronized(this) {
                    // Checked again under the lock so that two racing callers cannot each build a
                    // repository.
                    if (instance == null) {
                        val database = EvergreenDatabase.getInstance(context)
                        instance = TransactionRepository(database.transactionDao())
                    }
                }
            }
        }

        /**
         * Throws IllegalStateException when called before init.
         */
        fun getInstance(): TransactionRepository =
            checkNotNull(instance) { "TransactionRepository.init(context) must be called first" }
    }
}
