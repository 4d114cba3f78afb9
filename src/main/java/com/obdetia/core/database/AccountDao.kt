/*
 * Declares the Room queries for the accounts table. It gives a live list of accounts that are not
 * soft-deleted, oldest first. It also holds single-statement writes that insert, rename, move the
 * default flag and soft-delete.
 */
package com.obdetia.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AccountDao {
    @Query("SELECT * FROM accounts WHERE deletedAt IS NULL ORDER BY createdAt")
    fun observeActiveAccounts(): Flow<List<AccountEntity>>

    @Insert
    suspend fun insertAccount(account: AccountEntity)

    @Query("UPDATE accounts SET name = :name, type = :type WHERE id = :accountId")
    suspend fun updateAccount(accountId: String, name: String, type: String)

    /**
     * Each default-flag call is its own statement. To make an account the default, call this first
     * and then setDefaultAccount; in the other order the new default would be reset as well.
     */
    @Query("UPDATE accounts SET isDefault = 0 WHERE isDefault = 1")
    suspend fun clearDefaultAccounts()

    @Query("UPDATE accounts SET isDefault = 1 WHERE id = :accountId")
    suspend fun setDefaultAccount(accountId: String)

    /** Soft delete: the row stays, marked deleted and no longer default. */
    @Query("UPDATE accounts SET deletedAt = :deletedAt, isDefault = 0 WHERE id = :accountId")
    suspend fun softDeleteAccount(accountId: String, deletedAt: Long = System.currentTimeMillis())
}
