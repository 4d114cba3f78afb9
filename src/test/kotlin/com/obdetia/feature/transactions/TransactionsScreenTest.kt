/*
 * Compose tests of TransactionsScreen over three transactions seeded in setUp. They cover day
 * ordering, filters, edits through a row's menu, deletion, and rejected amounts. Each test checks
 * on-screen texts and then the values stored in TransactionRepository.
 */
package com.obdetia.feature.transactions

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.obdetia.TestApp
import com.obdetia.await
import com.obdetia.core.database.AccountRepository
import com.obdetia.core.database.CategoryRepository
import com.obdetia.core.database.TransactionRepository
import com.obdetia.core.model.AccountType
import com.obdetia.core.model.Transaction
import com.obdetia.waitForText
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransactionsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val today = LocalDate.now()
    /**
     * earlier and earliest fall on days 20 and 10 of the month two months back. A "This month"
     * filter excludes both, and their order is fixed.
     */
    private val earlier = today.minusMonths(2).withDayOfMonth(20)
    private val earliest = today.minusMonths(2).withDayOfMonth(10)
    private lateinit var transactions: TransactionRepository

    /** Groceries 12.50 today (Wallet, "lunch"), Rent 900 earlier (Bank), Groceries 40 earliest (no account). */
    @Before
    fun setUp() {
        TestApp.start()
        transactions = TransactionRepository.getInstance()
        val accounts = AccountRepository.getInstance()
        val tree = CategoryRepository.getInstance().categories.await { it.isNotEmpty() }
        val rent = tree.first { it.name == "Housing" }.subcategories.first { it.name == "Rent" }
        val groceries = tree.first { it.name == "Food" }.subcategories.first { it.name == "Groceries" }
        runBlocking {
            accounts.addAccount("Wallet", AccountType.CASH)
            accounts.addAccount("Bank", AccountType.CHECKING)
            // The destructuring relies on the flow listing Wallet before Bank, in insertion order.
            val (wallet, bank) = accounts.accounts.await { it.size == 2 }
            transactions.addTransaction(12.5, groceries.id, today, note = "lunch", accountId = wallet.id)
            transactions.addTransaction(900.0, rent.id, earlier, accountId = bank.id)
            // No accountId is passed, so this transaction is untagged.
            transactions.addTransaction(40.0, groceries.id, earliest)
        }
        // All three must be stored before composing, and the Rent row confirms the list has
        // rendered.
        transactions.transactions.await { it.size == 3 }
        rule.setContent { TransactionsScreen(onBack = {}) }
        rule.waitForText("Rent")
    }

    /**
     * Vertical position in root coordinates, where a smaller value is higher on screen.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    /**
     * By default this picks the Rent transaction, the only one at 900 or more, which still holds
     * after the 950 edit.
     */
    private fun stored(id: (List<Transaction>) -> Transaction = { list -> list.first { it.amount >= 900 } }) =
        transactions.transactions.await { true }.let(id)

    /**
     * Opens the filter sheet, toggles each named chip after scrolling to it, then applies.
     */
    private fun filter(vararg chips: String) {
        rule.onNodeWithContentDescription("Filter transactions").performClick()
        chips.forEach { rule.onNodeWithText(it).performScrollTo().performClick() }
        rule.onNodeWithText("Apply").performScrollTo().performClick()
    }

    /**
     * A row's actions are reached by tapping the row and then choosing from its menu.
     */
    private fun openDialog(row: String, menuItem: String) {
        rule.onNodeWithText(row).performClick()
        rule.onNodeWithText(menuItem).performClick()
    }

    @Test
    fun daysShowNewestFirstWithTheirItems() {
        // Day headers use this pattern: weekday, abbreviated month, day and four-digit year.
        val format = DateTimeFormatter.ofPattern("EEE, MMM d, yyyy")
        val (a, b, c) = listOf(today, earlier, earliest).map { it.format(format) }
        // Headers must run top to bottom from newest to oldest.
        assertTrue(top(a) < top(b) && top(b) < top(c))
        rule.onNodeWithText("Expense · lunch").assertExists()
        rule.onNodeWithText("-$900.00").assertExists()
    }

    @Test
    fun filtersNarrowTheListAndClearAllRestoresIt() {
        // "This month" hides Rent, which is two months old, and keeps today's lunch.
        filter("This month")
        rule.waitForText("Rent", present = false)
        rule.onNodeWithText("Expense · lunch").assertExists()

        // "All time" lifts the period limit, and the Housing chip leaves only Rent.
        filter("All time", "Housing")
        rule.waitForText("Groceries", present = false)
        rule.onNodeWithText("Rent").assertExists()

        // Housing is toggled off again. Tapping Bank from the all-accounts state selects only
        // Wallet, so Rent (Bank) and the untagged 40 are both hidden.
        filter("Housing", "Bank")
        rule.waitForText("Rent", present = false)
        rule.onNodeWithText("Expense · lunch").assertExists()
        rule.onNodeWithText("-$40.00").assertDoesNotExist()

        rule.onNodeWithContentDescription("Filter transactions").performClick()
        // Clear all must restore every row, the untagged one included.
        rule.onNodeWithText("Clear all").performScrollTo().performClick()
        rule.waitForText("Rent")
        rule.onNodeWithText("-$40.00").assertExists()
    }

    @Test
    fun noteAmountAccountAndTypeAreEdited() {
        openDialog("Rent", "Edit note")
        rule.onNodeWithText("Note").performTextInput("monthly")
        // The dialog's confirm button is labelled Edit.
        rule.onNodeWithText("Edit").performClick()
        rule.waitForText("Expense · monthly")

        openDialog("Rent", "Edit amount")
        rule.onNodeWithText("Amount").performTextReplacement("950")
        rule.onNodeWithText("Edit").performClick()
        rule.waitForText("-$950.00")

        openDialog("Rent", "Edit account")
        rule.onNodeWithText("Wallet").performClick()
        rule.onNodeWithText("Edit").performClick()
        openDialog("Rent", "Edit type")
        rule.onNodeWithText("Income").performClick()
        rule.onNodeWithText("Edit").performClick()
        // The plus sign shows the type changed to income, with the edited amount kept.
        rule.waitForText("+$950.00")

        val wallet = AccountRepository.getInstance().accounts.value.first { it.name == "Wallet" }
        val rent = stored()
        // The stored Rent transaction must carry all four edits.
        assertEquals(listOf("monthly", 950.0, wallet.id, true), listOf(rent.note, rent.amount, rent.accountId, rent.isIncome))
    }

    @Test
    fun aTransactionIsDeleted() {
        openDialog("Rent", "Delete transaction")
        rule.onNodeWithText("Delete transaction?").assertExists()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("Rent", present = false)
        // The repository must drop to two transactions.
        assertEquals(2, transactions.transactions.await { it.size == 2 }.size)
    }

    @Test
    fun anAmountThatIsNotAPositiveNumberIsRefused() {
        openDialog("Rent", "Edit amount")
        // Each value is refused: text that is not a number, a negative amount, and zero.
        for (amount in listOf("12,x", "-75.30", "0")) {
            rule.onNodeWithText("Amount").performTextReplacement(amount)
            rule.onNodeWithText("Edit").assertIsNotEnabled()
        }
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("-$900.00").assertExists()
        // Cancelling leaves the stored amount at 900.
        assertEquals(900.0, stored().amount, 0.0)
    }
}
