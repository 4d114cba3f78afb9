package com.obdetia.core.database

import android.content.Context
import com.obdetia.core.model.Account
import com.obdetia.core.model.AccountType
import com.obdetia.core.model.INITIAL_BALANCE_NOTE
import com.obdetia.core.model.SYSTEM_SUBCATEGORY_ID
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Exposes the account list and their balances (total spent + total income per account).
 */
class AccountRepository private constructor(
    private val accountDao: AccountDao,
    private val transactionDao: TransactionDao,
) {
    /**
     * SupervisorJob keeps one failing upstream flow from cancelling the others. With
     * SharingStarted.Eagerly, collection starts at construction and lasts as long as this
     * singleton.
     */
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val accounts: StateFlow<List<Account>> =
        accountDao.observeActiveAccounts()
            .map { entities -> entities.map { it.toModel() } }
            .stateIn(repositoryScope, SharingStarted.Eagerly, emptyList())

    /**
     * Accounts with no summary row are absent from this map rather than mapped to zero.
     */
    val accountBalances: StateFlow<Map<String, AccountBalance>> =
        transactionDao.observeAccountSummary()
            .map { rows -> rows.associate { it.accountId to AccountBalance(it.balance) } }
            .stateIn(repositoryScope, SharingStarted.Eagerly, emptyMap())

    /** The first account flagged as the app-wide default, or null if none is set. */
    val defaultAccount: StateFlow<Account?> =
        accounts
            .map { list -> list.firstOrNull { it.isDefault } }
            .stateIn(repositoryScope, SharingStarted.Eagerly, null)

    /**
     * Adds an account. When [initialBalance] is non-null and non-zero, a system starting-balance
     * transaction is written immediately.
     */
    suspend fun addAccount(
        name: String,
        type: AccountType,
        initialBalance: Double? = null,
        createdAt: Long = System.currentTimeMillis(),
    ) {
        val account = AccountEntity(
            id = Uuid7.newId(),
            name = name.trim(),
            type = type.name,
            createdAt = createdAt,
        )
        accountDao.insertAccount(account)
        // The sign of initialBalance is split off. -250.0 is stored as amount 250.0 with isIncome
        // false, and 250.0 as 250.0 with isIncome true. Null or 0.0 writes no transaction at all.
        if (initialBalance != null && initialBalance != 0.0) {
            transactionDao.insertTransaction(
                TransactionEntity(
                    id = Uuid7.newId(),
                    amount = kotlin.math.abs(initialBalance),
                    subcategoryId = SYSTEM_SUBCATEGORY_ID,
                    entryDate = Instant.ofEpochMilli(createdAt).atZone(ZoneId.systemDefault()).toLocalDate().toString(),
                    createdAt = createdAt,
                    note = INITIAL_BALANCE_NOTE,
                    isIncome = initialBalance > 0.0,
                    accountId = account.id,
                )
            )
        }
    }

    suspend fun updateAccount(accountId: String, name: String, type: AccountType) {
        accountDao.updateAccount(accountId, name.trim(), type.name)
    }

    /** Sets [accountId] as the app-wide default, clearing any previous default first. */
    suspend fun setDefaultAccount(accountId: String) {
        // Clearing first keeps at most one account flagged as default. defaultAccount only takes
        // the first flagged one anyway.
        accountDao.clearDefaultAccounts()
        accountDao.setDefaultAccount(accountId)
    }

    /** Clears the default-account flag so no account is pre-selected. */
    suspend fun clearDefaultAccount() {
        accountDao.clearDefaultAccounts()
    }

    /**
     * Soft-deletes an account. When [deleteTransactions] is true all transactions belonging to
     * the account are also soft-deleted. When false the transactions are kept but detached
     * from the account.
     */
    suspend fun softDeleteAccount(accountId: String, deleteTransactions: Boolean) {
        // Transactions are handled before the account is soft-deleted, so none are left pointing
        // at a deleted account while still attached.
        if (deleteTransactions) {
            transactionDao.softDeleteTransactionsForAccount(accountId)
        } else {
            transactionDao.clearAccountForTransactions(accountId)
        }
        accountDao.softDeleteAccount(accountId)
    }

    companion object {
        @Volatile
        private var instance: AccountRepository? = null

        fun init(context: Context) {
            // Double-checked locking on the @Volatile field. The first context passed wins, and
            // later calls do nothing.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        val db = EvergreenDatabase.getInstance(context)
                        instance = AccountRepository(db.accountDao(), db.transactionDao())
                    }
                }
            }
        }

        /**
         * Throws IllegalStateException until init has run.
         */
        fun getInstance(): AccountRepository =
            instance ?: error("AccountRepository.init(context) must be called first")
    }
}
