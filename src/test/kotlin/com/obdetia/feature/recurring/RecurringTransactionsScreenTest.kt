/*
 * Compose tests for RecurringTransactionsScreen under Robolectric. setUp waits for the seeded
 * categories, adds a Bank checking account and renders the screen. add() fills the new-job dialog
 * the way a user would. Tests then call RecurringRepository.processDue directly and check what
 * TransactionRepository holds.
 */
package com.obdetia.feature.recurring

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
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
import com.obdetia.core.database.RecurringRepository
import com.obdetia.core.database.TransactionRepository
import com.obdetia.core.model.AccountType
import com.obdetia.core.model.Reoccurrence
import com.obdetia.waitForText
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecurringTransactionsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val today = LocalDate.now()
    private lateinit var recurring: RecurringRepository

    @Before
    fun setUp() {
        TestApp.start()
        recurring = RecurringRepository.getInstance()
        // The seeded categories must be loaded, or the subcategory picker would have no Rent or
        // Fitness to offer.
        CategoryRepository.getInstance().categories.await { it.isNotEmpty() }
        runBlocking { AccountRepository.getInstance().addAccount("Bank", AccountType.CHECKING) }
        // The account must be in the flow before the screen is composed, so that the Account menu
        // lists Bank.
        AccountRepository.getInstance().accounts.await { it.isNotEmpty() }
        rule.setContent { RecurringTransactionsScreen(onBack = {}) }
    }

    /**
     * Without startDate the job starts today, which is why the list shows "from" today for such
     * jobs.
     */
    private fun add(amount: String, frequency: String, subcategory: String, startDate: LocalDate? = null) {
        rule.onNodeWithContentDescription("Add recurring transaction").performClick()
        rule.onNodeWithText("Amount").performTextInput(amount)
        rule.onNodeWithText(frequency).performClick()
        rule.onNodeWithText("Choose subcategory").performClick()
        // The subcategory list can extend past the visible area, so it is scrolled before the tap.
        rule.onNodeWithText(subcategory).performScrollTo().performClick()
        rule.onNodeWithText("Account").performClick()
        rule.onNodeWithText("Bank").performClick()
        if (startDate != null) {
            // The start chip is labelled with today's date until it is changed.
            rule.onNodeWithText("Starts $today").performClick()
            rule.onNodeWithContentDescription("Switch to text input mode").performClick()
            // The text field takes digits only: month, day, then the four-digit year.
            rule.onNodeWithText("Date").performTextReplacement(startDate.format(DateTimeFormatter.ofPattern("MMddyyyy")))
            rule.onNodeWithText("OK").performClick()
        }
        rule.onNodeWithText("Add").performScrollTo().performClick()
    }

    @Test
    fun twoJobsShowAndTheirDueOccurrencesAreWritten() {
        val monthAgo = today.minusMonths(1)
        add("900", "Monthly", "Rent", startDate = monthAgo)
        // The minus sign marks the new job as an expense.
        rule.waitForText("-$900.00")
        add("30", "Weekly", "Fitness")
        rule.waitForText("-$30.00")
        rule.onNodeWithText("Monthly · from $monthAgo · Expense").assertExists()
        rule.onNodeWithText("Weekly · from $today · Expense").assertExists()

        // The monthly job started a month ago is due twice, at its start and one month later. The
        // weekly job starting today is due once, so three transactions are expected.
        runBlocking { recurring.processDue(today) }
        val written = TransactionRepository.getInstance().transactions.await { it.size == 3 }
        // monthAgo.plusMonths(1) is used rather than today because month-end clamping can make it
        // fall before today. The written list is expected newest first.
        assertEquals(listOf(today, monthAgo.plusMonths(1), monthAgo).sortedDescending(), written.map { it.date })
    }

    @Test
    fun deletingAJobDropsItAndItsPendingOccurrences() {
        // The job is inserted straight into the repository, starting tomorrow.
        runBlocking { recurring.addRecurringJob(12.0, "gym", Reoccurrence.WEEKLY, today.plusDays(1)) }
        rule.waitForText("Weekly · from ${today.plusDays(1)} · Expense")
        // Only one job exists, so the first delete icon belongs to it.
        rule.onAllNodesWithContentDescription("Delete recurring transaction")[0].performClick()
        rule.onNodeWithText("Delete recurring transaction?").assertExists()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("Add recurring transaction")

        // Twenty days ahead, a weekly job starting tomorrow would have come due three times.
        // Nothing must be written after the deletion.
        runBlocking { recurring.processDue(today.plusDays(20)) }
        // A predicate that always holds just reads the current list.
        assertEquals(emptyList<Any>(), TransactionRepository.getInstance().transactions.await { true })
    }

    @Test
    fun addingWithoutAnAmountIsNotPossible() {
        rule.onNodeWithText("Add recurring transaction").performClick()
        rule.onNodeWithText("Choose subcategory").performClick()
        rule.onNodeWithText("Rent").performClick()
        rule.onNodeWithText("Account").performClick()
        rule.onNodeWithText("Bank").performClick()
        // With subcategory and account chosen but no amount, Add stays disabled.
        rule.onNodeWithText("Add").performScrollTo().assertIsNotEnabled()
        rule.onNodeWithText("Cancel").performScrollTo().performClick()
        rule.onNodeWithText("Add recurring transaction").assertExists()
        // Cancelling must leave no job stored.
        assertEquals(emptyList<Any>(), recurring.jobs.await { true })
    }
}
