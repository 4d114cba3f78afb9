/*
 * Drives the quick-transaction widget through WidgetHost under Robolectric. Each test starts the
 * app, adds a Wallet and a Bank account, makes Bank the default and places a new widget. It then
 * taps labels and waits for the rendered texts, or for the widget's Glance state. Taps are handled
 * asynchronously, so every tap waits for its expected text before the next one is sent. The save
 * test reads the stored transaction back from TransactionRepository. The process-restart test
 * calls TestApp.forgetSingletons between steps.
 */
package com.obdetia.feature.quicktransaction

import com.obdetia.TestApp
import com.obdetia.await
import com.obdetia.core.database.AccountRepository
import com.obdetia.core.database.TransactionRepository
import com.obdetia.core.model.AccountType
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuickTransactionWidgetTest {
    private lateinit var host: WidgetHost

    @Before
    fun setUp() {
        TestApp.start()
        val accounts = AccountRepository.getInstance()
        // Blocking keeps the two inserts ahead of setDefaultAccount. Waiting for a list of size
        // two ensures both accounts are visible. last() is Bank because the account picker lists
        // Wallet before Bank.
        runBlocking {
            accounts.addAccount("Wallet", AccountType.CASH)
            accounts.addAccount("Bank", AccountType.CHECKING)
            accounts.setDefaultAccount(accounts.accounts.await { it.size == 2 }.last().id)
        }
        // The widget is placed only once the default account is observable, so the first render
        // can already show Bank.
        accounts.defaultAccount.await { it != null }
        host = WidgetHost().place()
    }

    @Test
    fun firstRenderShowsTheCalculatorWithTheDefaultAccount() {
        // The first five texts in layout order are the amount, the two type toggles, the category
        // placeholder and the default account.
        host.await { it.take(5) == listOf("$0", "Expense", "Income", "Category", "Bank") }
    }

    @Test
    fun keypadFollowsTheAmountRules() {
        // Each tap's action runs on its own, so the next tap waits for the last one to show.
        host.click("1").awaitText("$1").click("000").awaitText("$1000")
        // Trace: "1" gives $1, "000" gives $1000, "." gives $1000., and "5" gives $1000.5.
        host.click(".").awaitText("$1000.").click("5").awaitText("$1000.5")
        // One Backspace from $1000.5 is expected to show $1000, which drops the dangling dot as
        // well.
        host.click("Backspace").awaitText("$1000")
        host.click("Clear").awaitText("$0")
        // A dot on a cleared amount is expected to show $0. rather than a bare dot.
        host.click(".").awaitText("$0.")
    }

    @Test
    fun tappingIncomeSelectsIt() {
        host.click("Income")
        // The toggle is checked in the widget's Glance preferences, not in its texts.
        host.await { host.state()[QuickTransactionWidget.isIncomeKey] == true }
    }

    @Test
    fun theCategoryPickerListsSubcategoriesAndReturnsWithTheChoice() {
        host.click("Category").awaitText("Select Category")
        val picker = host.texts()
        assertTrue(picker.containsAll(listOf("Housing", "Rent", "Other", "Miscellaneous")))
        // The picker lists categories with their subcategories, but leaves out the balance entries
        // that the category tree holds.
        assertTrue("Account Balance" !in picker && "Starting Balance" !in picker)
        // Back is confirmed by the calculator's Save label coming back.
        host.click("Back").awaitText("Save")

        host.click("Category").awaitText("Select Category")
        host.click("Rent").await { it.take(5) == listOf("$0", "Expense", "Income", "Rent", "Bank") }
    }

    @Test
    fun theAccountPickerListsAccountsAndReturnsWithTheChoice() {
        host.awaitText("Bank").click("Bank").awaitText("Select Account")
        // Each account appears as its name followed by its type label, in the stored order.
        assertEquals(listOf("Select Account", "Wallet", "Cash", "Bank", "Checking"), host.texts())
        host.click("Back").awaitText("Save")

        host.click("Bank").awaitText("Select Account")
        host.click("Wallet").await { it.take(5) == listOf("$0", "Expense", "Income", "Category", "Wallet") }
    }

    @Test
    fun inANewProcessTheFirstTapsShowTheListsAndANewWidgetTheDefaultAccount() {
        // Clearing singletons stands for a new process, so the new widget must load the default
        // account and the lists again.
        TestApp.forgetSingletons()
        host = WidgetHost().place()
        host.await { it.take(5) == listOf("$0", "Expense", "Income", "Category", "Bank") }
        host.click("Category").awaitText("Select Category")
        assertTrue("Rent" in host.texts())
        host.click("Back").awaitText("Save")

        // The second reset makes the account picker's first tap also happen in a fresh process.
        TestApp.forgetSingletons()
        host.click("Bank").awaitText("Select Account")
        assertEquals(listOf("Select Account", "Wallet", "Cash", "Bank", "Checking"), host.texts())
    }

    @Test
    fun saveWaitsForAnAmountASubcategoryAndAnAccountThenStoresAndResets() {
        host.awaitText("Bank")
        // tapTarget yields null when no view under the label or any of its parents has a click
        // listener.
        assertTrue(!host.isClickable("Save"))
        host.click("1").awaitText("$1").click("2").awaitText("$12")
        // An amount alone is not enough: no subcategory has been chosen yet.
        assertTrue(!host.isClickable("Save"))
        host.click("Category").awaitText("Select Category")
        host.click("Rent").awaitText("Rent")
        // After saving, the widget returns to its initial texts.
        host.click("Save").await { it.take(5) == listOf("$0", "Expense", "Income", "Category", "Bank") }

        val saved = TransactionRepository.getInstance().transactions.await { it.isNotEmpty() }.single()
        val bank = AccountRepository.getInstance().accounts.value.first { it.name == "Bank" }
        // Expects 12 as the amount, today as the date, Bank's id and an expense.
        assertEquals(listOf(12.0, LocalDate.now(), bank.id, false), listOf(saved.amount, saved.date, saved.accountId, saved.isIncome))
    }
}
