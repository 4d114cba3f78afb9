/*
 * Launches MainActivity under Robolectric and drives the dashboard, the add-transaction screen and
 * the quick-actions menu through Compose semantics lookups. Each test first seeds data through the
 * repository singletons and only then launches, so the activity's first frame already sees that
 * data. The helpers build on one another: launch waits for "Dashboard", openAddScreen needs the
 * dashboard, and pick needs the add screen open. Each wait is bounded at five seconds by
 * waitForText and await, and a wait that runs out fails the test rather than hanging it.
 */
package com.obdetia

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.obdetia.core.database.AccountRepository
import com.obdetia.core.database.CategoryRepository
import com.obdetia.core.database.RecurringRepository
import com.obdetia.core.database.SnapshotRepository
import com.obdetia.core.database.TransactionRepository
import com.obdetia.core.model.AccountType
import com.obdetia.core.model.Reoccurrence
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The qualifier gives every test the same 411 by 891 dp screen, so which rows fit on screen
 * without scrolling does not change with the default device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    /**
     * An empty compose rule hosts no activity of its own; launch starts MainActivity through
     * ActivityScenario and the rule finds that activity's composition.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val today = LocalDate.now()

    @Before
    fun setUp() {
        // Fresh repository singletons for each test keep one test's rows out of the next.
        TestApp.start()
        // Stands in for the manifest's startup provider, which Robolectric does not start.
        WorkManagerTestInitHelper.initializeTestWorkManager(TestApp.context)
    }

    private fun launch() {
        ActivityScenario.launch(MainActivity::class.java)
        // Waiting for the dashboard text keeps later node lookups from running before the activity
        // has composed.
        rule.waitForText("Dashboard")
    }

    /**
     * Waits for the seeded category tree and returns the id of the named subcategory under the
     * named category; either first call throws if a name is not found.
     */
    private fun subcategory(category: String, name: String) = CategoryRepository.getInstance().categories
        .await { it.isNotEmpty() }.first { it.name == category }.subcategories.first { it.name == name }.id

    /**
     * single() requires that no other account exists yet, so call this before any test adds
     * accounts. Waiting for defaultAccount to turn non-null ensures the default is stored before
     * the activity launches and reads it.
     */
    private fun withDefaultAccount(): String = runBlocking {
        val accounts = AccountRepository.getInstance()
        accounts.addAccount("Wallet", AccountType.CASH)
        val wallet = accounts.accounts.await { it.isNotEmpty() }.single()
        accounts.setDefaultAccount(wallet.id)
        accounts.defaultAccount.await { it != null }
        wallet.id
    }

    private fun openAddScreen() {
        rule.onNodeWithContentDescription("Add transaction").performClick()
        rule.waitForText("Choose category")
    }

    /**
     * The subcategory list scrolls, so the only scrollable node is scrolled until the subcategory
     * is composed before it is clicked. Waiting for "Choose category" to vanish confirms the
     * picker closed with a choice.
     */
    private fun pick(category: String, subcategory: String) {
        rule.onNodeWithText("Choose category").performClick()
        rule.waitForText(category)
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(subcategory))
        rule.onNodeWithText(subcategory).performClick()
        rule.waitForText("Choose category", present = false)
    }

    @Test
    fun startShowsTheDashboardEnqueuesBothWorkersAndCatchesUp() {
        runBlocking {
            // A weekly job starting 14 days back is due on today-14, today-7 and today, which
            // gives 3 transactions; with the coffee row that makes the 4 awaited below.
            RecurringRepository.getInstance().addRecurringJob(100.0, "salary", Reoccurrence.WEEKLY, today.minusDays(14), isIncome = true)
            // A row two months back makes both earlier months closed months that the catch-up has
            // to snapshot.
            TransactionRepository.getInstance().addTransaction(5.0, "coffee", today.minusMonths(2))
        }
        launch()
        rule.onNodeWithText("No budgets or transactions yet.").assertExists()

        TransactionRepository.getInstance().transactions.await { it.size == 4 }
        // containsAll lets the test pass when the current month is snapshotted as well.
        val closed = setOf(YearMonth.now().minusMonths(2), YearMonth.now().minusMonths(1))
        SnapshotRepository.getInstance().snapshots.await { rows -> rows.map { it.yearMonth }.containsAll(closed) }
        val workManager = WorkManager.getInstance(TestApp.context)
        // single() also fails if a name was enqueued more than once, so this checks one pending
        // run per unique work name.
        for (name in listOf("monthly_snapshot", "recurring_transactions")) {
            assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork(name).get().single().state)
        }
    }

    @Test
    fun dashboardShowsTheBudgetItsStatusAndExpandsACategory() {
        // Budgets 1000 and 200 give 1200 in total, and spending 900 and 50 gives 950, hence
        // "$950.00 of $1,200.00".
        val rent = subcategory("Housing", "Rent")
        val groceries = subcategory("Food", "Groceries")
        runBlocking {
            CategoryRepository.getInstance().updateSubcategoryBudget(rent, 1000.0)
            CategoryRepository.getInstance().updateSubcategoryBudget(groceries, 200.0)
            TransactionRepository.getInstance().addTransaction(900.0, rent, today)
            TransactionRepository.getInstance().addTransaction(50.0, groceries, today)
        }
        launch()
        rule.waitForText("$950.00 of $1,200.00")
        rule.onNodeWithText("On track").assertExists()
        rule.onNodeWithText("Food").assertExists()
        // Subcategory rows stay hidden until their category is clicked open.
        rule.onNodeWithText("Rent").assertDoesNotExist()
        rule.onNodeWithText("Housing").performClick()
        rule.waitForText("Rent")
    }

    @Test
    fun theAddScreenSavesThroughThePickerWithTheDefaultAccount() {
        val wallet = withDefaultAccount()
        launch()
        openAddScreen()
        // Keypad digits are appended in order, so 1 then 2 gives an amount of 12.
        rule.onNodeWithText("1").performClick()
        rule.onNodeWithText("2").performClick()
        rule.onNodeWithText("$12").assertExists()
        pick("Food", "Groceries")
        rule.onNodeWithText("Groceries").assertExists()
        rule.onNodeWithText("Save").performClick()
        // Groceries has no budget in this test, so the budget total is $0.00; reaching the
        // dashboard with $12.00 spent shows the save went through.
        rule.waitForText("$12.00 of $0.00")

        val saved = TransactionRepository.getInstance().transactions.await { it.isNotEmpty() }.single()
        // No account is picked on the screen, so the saved row must carry the default account's id
        // and be an expense.
        assertEquals(listOf(12.0, wallet, false), listOf(saved.amount, saved.accountId, saved.isIncome))
    }

    @Test
    fun theQuickActionsOpenEachScreenAndBackReturns() {
        launch()
        // Each pair is a quick-action label and a text that only its screen shows. hasClickAction
        // narrows the match to the clickable menu entry when the same text also appears elsewhere.
        for ((item, shown) in listOf(
            "Recurring transactions" to "Add recurring transaction",
            "Categories" to "Housing",
            "Transactions" to "No transactions",
            "Accounts" to "No accounts yet",
        )) {
            rule.onNodeWithContentDescription("Open quick actions").performClick()
            rule.onNode(hasText(item) and hasClickAction()).performClick()
            rule.waitForText(shown)
            rule.onNodeWithContentDescription("Back").performClick()
            // Waiting for the screen's text to vanish makes sure Back has finished before the
            // dashboard is checked.
            rule.waitForText(shown, present = false)
            rule.onNodeWithText("No budgets or transactions yet.").assertExists()
        }
    }

    @Test
    fun saveNeedsAnAmountAndASubcategory() {
        // With a default account in place, Save depends only on the amount and the subcategory.
        withDefaultAccount()
        launch()
        openAddScreen()
        rule.onNodeWithText("Save").assertIsNotEnabled()
        rule.onNodeWithText("5").performClick()
        rule.onNodeWithText("Save").assertIsNotEnabled()
        rule.onNodeWithText("Choose category").performClick()
        rule.waitForText("Housing")
        // Miscellaneous sits far down the picker, so it must be scrolled into view. The system
        // "Starting Balance" subcategory is never offered as a choice.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Miscellaneous"))
        rule.onNodeWithText("Starting Balance").assertDoesNotExist()
        rule.onNodeWithText("Miscellaneous").performClick()
        rule.waitForText("Choose category", present = false)
        rule.onNodeWithText("Save").assertIsEnabled()
        // Backspace removes the only digit, and an empty amount disables Save again.
        rule.onNodeWithContentDescription("Backspace").performClick()
        rule.onNodeWithText("Save").assertIsNotEnabled()
        // await { true } takes the first emission, which must still be empty because nothing was
        // saved.
        assertEquals(emptyList<Any>(), TransactionRepository.getInstance().transactions.await { true })
    }
}
