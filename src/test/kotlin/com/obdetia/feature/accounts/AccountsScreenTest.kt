/*
 * Renders AccountsScreen directly in a bare ComponentActivity and drives it through text and
 * content-description lookups. The repository is the source of truth on both sides: show seeds
 * accounts through it before composing, and the assertions read its accounts flow back. The tests
 * cover adding with a type and opening balance, editing, toggling the default, both delete
 * choices, and refusing a blank name.
 */
package com.obdetia.feature.accounts

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.obdetia.TestApp
import com.obdetia.await
import com.obdetia.core.database.AccountRepository
import com.obdetia.core.database.TransactionRepository
import com.obdetia.core.model.AccountType
import com.obdetia.waitForText
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private lateinit var accounts: AccountRepository

    @Before
    fun setUp() {
        TestApp.start()
        accounts = AccountRepository.getInstance()
    }

    /**
     * Waiting until the list holds every name means the screen's first frame already shows them
     * all. Every seeded account is CHECKING.
     */
    private fun show(vararg names: String) {
        runBlocking { names.forEach { accounts.addAccount(it, AccountType.CHECKING) } }
        accounts.accounts.await { it.size == names.size }
        rule.setContent { AccountsScreen(onBack = {}) }
    }

    @Test
    fun addingTwoAccountsShowsEachWithItsBalance() {
        rule.setContent { AccountsScreen(onBack = {}) }
        rule.onNodeWithText("No accounts yet").assertExists()

        // The empty state offers "Add account" as text. Once an account exists, the test reaches
        // the same action through its content description instead.
        rule.onNodeWithText("Add account").performClick()
        rule.onNodeWithText("Name").performTextInput("Wallet")
        rule.onNodeWithText("Cash").performClick()
        rule.onNodeWithText("Opening balance").performTextInput("500")
        rule.onNodeWithText("Add").performClick()
        rule.waitForText("Wallet")

        rule.onNodeWithContentDescription("Add account").performClick()
        // No type is picked for Bank, and the closing assertion expects CHECKING, the default.
        rule.onNodeWithText("Name").performTextInput("Bank")
        rule.onNodeWithText("Add").performClick()
        rule.waitForText("Bank")

        // Wallet's opening 500 shows as $500.00; Bank was added without a balance and shows $0.00.
        rule.waitForText("$500.00")
        rule.onNodeWithText("$0.00").assertExists()
        assertEquals(
            listOf("Wallet" to AccountType.CASH, "Bank" to AccountType.CHECKING),
            accounts.accounts.value.map { it.name to it.type },
        )
    }

    @Test
    fun editingChangesTheNameAndType() {
        show("Wallet")
        rule.onNodeWithContentDescription("Options for Wallet").performClick()
        rule.onNodeWithText("Edit").performClick()
        // The edit dialog's name field must open filled with the current name before it is
        // replaced.
        rule.onNodeWithText("Name").assertTextContains("Wallet").performTextReplacement("Savings jar")
        rule.onNodeWithText("Savings").performClick()
        rule.onNodeWithText("Save").performClick()
        rule.waitForText("Savings jar")
        assertEquals(AccountType.SAVINGS, accounts.accounts.value.single().type)
    }

    @Test
    fun anAccountIsSetAndRemovedAsDefault() {
        show("Wallet", "Bank")
        rule.onNodeWithContentDescription("Options for Bank").performClick()
        rule.onNodeWithText("Set as default").performClick()
        // The "Default account" label appears only on the default account, and disappears once
        // that account is removed as default.
        rule.waitForText("Default account")
        assertEquals("Bank", accounts.defaultAccount.await { it != null }!!.name)

        rule.onNodeWithContentDescription("Options for Bank").performClick()
        rule.onNodeWithText("Remove as default").performClick()
        rule.waitForText("Default account", present = false)
    }

    @Test
    fun deletingKeepsOrDropsTheTransactions() {
        show("Wallet", "Bank")
        // Destructuring follows the order in which show added the accounts.
        val (wallet, bank) = accounts.accounts.value
        val transactions = TransactionRepository.getInstance()
        runBlocking {
            transactions.addTransaction(5.0, "coffee", LocalDate.now(), accountId = wallet.id)
            transactions.addTransaction(9.0, "lunch", LocalDate.now(), accountId = bank.id)
        }

        rule.onNodeWithContentDescription("Options for Wallet").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("Keep transactions").performClick()
        rule.waitForText("Wallet", present = false)

        rule.onNodeWithContentDescription("Options for Bank").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("Delete with transactions").performClick()
        rule.waitForText("No accounts yet")

        val left = transactions.transactions.await { list -> list.none { it.accountId == bank.id } }
        // Keeping Wallet's transactions leaves coffee with an empty account id, while deleting
        // Bank with its transactions removes lunch.
        assertEquals(listOf("coffee" to ""), left.map { it.subcategoryId to it.accountId })
    }

    @Test
    fun aBlankNameIsRefused() {
        rule.setContent { AccountsScreen(onBack = {}) }
        rule.onNodeWithText("Add account").performClick()
        // A whitespace-only name must leave the "New account" dialog open and add nothing.
        rule.onNodeWithText("Name").performTextInput("   ")
        rule.onNodeWithText("Add").performClick()
        rule.onNodeWithText("New account").assertExists()
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("No accounts yet").assertExists()
        assertEquals(emptyList<Any>(), accounts.accounts.value)
    }
}
