/*
 * Exercises AccountRepository against a fresh database together with the TransactionRepository
 * rows it creates and reads. A single test walks one account set through several stages in order.
 * It checks opening-balance rows, per-account balances, renaming, moving the default, and the two
 * ways of soft-deleting an account.
 */
package com.obdetia.core.database

import com.obdetia.TestApp
import com.obdetia.await
import com.obdetia.core.model.AccountType
import com.obdetia.core.model.INITIAL_BALANCE_NOTE
import com.obdetia.core.model.SYSTEM_SUBCATEGORY_ID
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountRepositoryTest {
    private lateinit var accounts: AccountRepository
    private lateinit var transactions: TransactionRepository

    @Before
    fun setUp() {
        TestApp.start()
        accounts = AccountRepository.getInstance()
        transactions = TransactionRepository.getInstance()
    }

    @Test
    fun accountsKeepBalancesDefaultsAndTheirTransactionsOnDelete() = runBlocking {
        // Wallet 500 and Card -250 each get an opening transaction, while Spare's zero balance
        // gets none, so 2 transactions are awaited.
        accounts.addAccount("Wallet", AccountType.CASH, initialBalance = 500.0)
        accounts.addAccount("Card", AccountType.CREDIT_CARD, initialBalance = -250.0)
        accounts.addAccount("Spare", AccountType.SAVINGS, initialBalance = 0.0)
        // Destructuring relies on the accounts flow listing accounts in the order they were added.
        val (wallet, card, spare) = accounts.accounts.await { it.size == 3 }

        val opening = transactions.transactions.await { it.size == 2 }.first { it.accountId == wallet.id }
        assertEquals(SYSTEM_SUBCATEGORY_ID, opening.subcategoryId)
        assertEquals(INITIAL_BALANCE_NOTE, opening.note)
        assertEquals(LocalDate.now(), opening.date)
        transactions.addTransaction(30.0, "food", LocalDate.now(), accountId = wallet.id)
        // The opening 500 minus the 30 expense gives a net of 470.
        val balances = accounts.accountBalances.await { it[wallet.id]?.net == 470.0 }
        assertEquals(-250.0, balances.getValue(card.id).net, 0.0)
        // An account with no transactions has no entry in the balances map, rather than a zero
        // entry.
        assertNull(balances[spare.id])

        // The stored name must come back trimmed, which the await below checks.
        accounts.updateAccount(spare.id, " Rainy day ", AccountType.CHECKING)
        accounts.accounts.await { list -> list.any { it.name == "Rainy day" && it.type == AccountType.CHECKING } }

        accounts.setDefaultAccount(wallet.id)
        assertEquals(wallet.id, accounts.defaultAccount.await { it != null }!!.id)
        // Making Card the default must clear Wallet's flag, since only one account stays default.
        accounts.setDefaultAccount(card.id)
        val switched = accounts.accounts.await { list -> list.first { it.id == card.id }.isDefault }
        assertFalse(switched.first { it.id == wallet.id }.isDefault)
        accounts.clearDefaultAccount()
        accounts.defaultAccount.await { it == null }

        // Deleting with transactions removes Wallet's opening and food rows. Deleting without them
        // keeps Card's opening row but clears its account id to an empty string.
        accounts.softDeleteAccount(wallet.id, deleteTransactions = true)
        accounts.softDeleteAccount(card.id, deleteTransactions = false)
        assertEquals(listOf(spare.id), accounts.accounts.await { it.size == 1 }.map { it.id })
        val left = transactions.transactions.await { list -> list.none { it.accountId == wallet.id } }
        assertEquals(listOf(""), left.map { it.accountId })
    }
}
