package com.obdetia.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TransactionDao {

    @Insert
    suspend fun insertTransaction(transaction: TransactionEntity)

    /** Transactions with a date between startDate and endDate (inclusive), active only, newest first. */
    @Query("SELECT * FROM transactions WHERE deletedAt IS NULL AND date BETWEEN :startDate AND :endDate ORDER BY date DESC")
    fun observeTransactionsInRange(startDate: String, endDate: String): Flow<List<TransactionEntity>>

    /** All active (non-deleted) transactions, newest first. */
    @Query("SELECT * FROM transactions WHERE deletedAt IS NULL ORDER BY date DESC")
    fun observeActiveTransactions(): Flow<List<TransactionEntity>>

    @Query("UPDATE transactions SET note = :note WHERE id = :transactionId")
    suspend fun updateNote(transactionId: String, note: String?)

    @Query("UPDATE transactions SET isIncome = :isIncome WHERE id = :transactionId")
    suspend fun updateType(transactionId: String, isIncome: Boolean)

    @Query("UPDATE transactions SET amount = :amount WHERE id = :transactionId")
    suspend fun updateAmount(transactionId: String, amount: Double)

    @Query("UPDATE transactions SET accountId = :accountId WHERE id = :transactionId")
    suspend fun updateAccount(transactionId: String, accountId: String?)

    /**
     * MIN over no rows yields NULL, hence the nullable result. Dates compare as text here and in
     * BETWEEN, so their format must sort chronologically.
     */
    @Query("SELECT MIN(date) FROM transactions WHERE deletedAt IS NULL")
    suspend fun earliestEntryDate(): String?

    /** Soft delete: marks the transaction row deleted instead of removing it. */
    @Query("UPDATE transactions SET deletedAt = :deletedAt WHERE id = :transactionId")
    suspend fun softDeleteTransaction(transactionId: String, deletedAt: Long = System.currentTimeMillis())

    /** Soft-deletes every still-active transaction belonging to an account in one statement. */
    @Query("UPDATE transactions SET deletedAt = :deletedAt WHERE accountId = :accountId AND deletedAt IS NULL")
    suspend fun softDeleteTransactionsForAccount(accountId: String, deletedAt: Long = System.currentTimeMillis())

    /**
     * Writes an empty string, not NULL, including on soft-deleted rows; cleared rows then share
     * one group in observeAccountSummary.
     */
    @Query("UPDATE transactions SET accountId = '' WHERE accountId = :accountId")
    suspend fun clearAccountForTransactions(accountId: String)

    /** Total spend per subcategory for a date range, active transactions only. */
    @Query(
        "SELECT subcategoryId, COALESCE(SUM(amount), 0) AS spent FROM transactions " +
            "WHERE isIncome = 0 AND deletedAt IS NULL AND date BETWEEN :startDate AND :endDate " +
            "GROUP BY subcategoryId"
    )
    /**
     * Only subcategories with at least one matching expense appear; absent ones must be read as
     * 0.0, as buildSnapshotRows does.
     */
    suspend fun spendingBySubcategory(startDate: String, endDate: String): List<SubcategorySpending>

    /** Per-account balance: SUM(income) - SUM(expense) over active transactions. */
    @Query(
        "SELECT accountId, COALESCE(SUM(CASE WHEN isIncome = 1 THEN amount ELSE -amount END), 0) AS balance " +
            "FROM transactions WHERE deletedAt IS NULL GROUP BY accountId"
    )
    /**
     * Expenses are negated, so amounts are stored positive: income 100.0 and expense 30.0 give
     * 70.0. Accounts with no active rows are omitted.
     */
    fun observeAccountSummary(): Flow<List<AccountSummary>>
}
