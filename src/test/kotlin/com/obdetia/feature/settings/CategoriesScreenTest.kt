/*
 * Compose tests for CategoriesScreen against the seeded CategoryRepository. They cover browsing
 * the seeded tree, adding a category and a budgeted subcategory, changing a budget, deleting at
 * both levels, and refusing duplicate names and a missing budget. Checks combine on-screen texts
 * with the repository's categories value. That value is read through stored(), which idles Compose
 * on each poll so the view model's writes complete.
 */
package com.obdetia.feature.settings

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.obdetia.TestApp
import com.obdetia.await
import com.obdetia.core.database.CategoryRepository
import com.obdetia.core.model.Category
import com.obdetia.waitForText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoriesScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private lateinit var repository: CategoryRepository

    @Before
    fun setUp() {
        TestApp.start()
        repository = CategoryRepository.getInstance()
        // Waiting for the seed lets the first frame show the full tree.
        repository.categories.await { it.isNotEmpty() }
        rule.setContent { CategoriesScreen(onBack = {}) }
    }

    private fun scrollTo(text: String) {
        // The list composes rows lazily, so the single scrollable node is scrolled until a node
        // with the text exists.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))
    }

    /** The stored tree once it meets [predicate]; the main looper runs the view model meanwhile. */
    private fun stored(predicate: (List<Category>) -> Boolean): List<Category> {
        // waitForIdle inside the condition runs the main looper, so the write can finish. The wait
        // gives up after five seconds.
        rule.waitUntil(5_000) { rule.waitForIdle(); predicate(repository.categories.value) }
        return repository.categories.value
    }

    @Test
    fun theSeededCategoriesShowWithTheirSubcategories() {
        rule.onNodeWithText("Housing").assertExists()
        rule.onNodeWithText("Mortgage").assertExists()
        // The balance entries come last in the tree and are composed only after scrolling.
        scrollTo("Starting Balance")
        rule.onNodeWithText("Account Balance").assertExists()
    }

    @Test
    fun aCategoryAndThenABudgetedSubcategoryAreAdded() {
        rule.onNodeWithContentDescription("Add category").performClick()
        rule.onNodeWithText("Category name").performTextInput("Savings")
        rule.onNodeWithText("Add").performClick()
        // The new category is stored before the list is scrolled to its row.
        stored { list -> list.any { it.name == "Savings" } }
        scrollTo("Savings")

        rule.onNodeWithContentDescription("Options for Savings").performClick()
        rule.onNodeWithText("Add subcategory").performClick()
        rule.onNodeWithText("Subcategory name").performTextInput("Emergency")
        // A budget of 250 is expected to show as $250.00 under the new subcategory.
        rule.onNodeWithText("Monthly budget").performTextInput("250")
        rule.onNodeWithText("Add").performClick()
        stored { list -> list.first { it.name == "Savings" }.subcategories.isNotEmpty() }
        scrollTo("Emergency")
        rule.waitForText("$250.00")
    }

    @Test
    fun aSubcategoryBudgetIsChanged() {
        // Tapping a subcategory opens its edit dialog.
        rule.onNodeWithText("Rent").performClick()
        rule.onNodeWithText("Monthly budget").performTextReplacement("1200")
        rule.onNodeWithText("Save").performClick()
        rule.waitForText("$1,200.00")
        // Waits until the first category's budget turns positive, then expects its first
        // subcategory, Rent, to hold exactly 1200.
        assertEquals(1200.0, stored { it.first().monthlyBudget > 0 }.first().subcategories.first().monthlyBudget, 0.0)
    }

    @Test
    fun aSubcategoryAndThenAWholeCategoryAreDeleted() {
        rule.onNodeWithContentDescription("Delete Rent").performClick()
        rule.onNodeWithText("Delete subcategory?").assertExists()
        rule.onNodeWithText("Delete").performClick()
        // present = false waits for the text to disappear.
        rule.waitForText("Rent", present = false)

        rule.onNodeWithContentDescription("Options for Housing").performClick()
        rule.onNodeWithText("Delete category").performClick()
        rule.onNodeWithText("Delete category?").assertExists()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("Housing", present = false)
        // Once Housing is removed, Utilities is expected to head the tree.
        assertEquals("Utilities", stored { it.first().name != "Housing" }.first().name)
    }

    @Test
    fun aDuplicateNameAndAnEmptyBudgetAreRefused() {
        rule.onNodeWithContentDescription("Add category").performClick()
        rule.onNodeWithText("Category name").performTextInput("Food")
        // Food is a seeded category name, so adding it is refused.
        rule.onNodeWithText("Add").performClick()
        rule.waitForText("A category with this name already exists")
        rule.onNodeWithText("Cancel").performClick()

        rule.onNodeWithContentDescription("Options for Housing").performClick()
        rule.onNodeWithText("Add subcategory").performClick()
        rule.onNodeWithText("Subcategory name").performTextInput("Storage")
        // A name without a budget keeps Add disabled.
        rule.onNodeWithText("Add").assertIsNotEnabled()
        rule.onNodeWithText("Monthly budget").performTextInput("40")
        // Groceries is already a seeded name, so this entry is refused too.
        rule.onNodeWithText("Subcategory name").performTextReplacement("Groceries")
        rule.onNodeWithText("Add").performClick()
        rule.waitForText("A subcategory with this name already exists")

        val tree = repository.categories.value
        // The refusals must leave 11 categories and 40 subcategories, the counts with nothing
        // added.
        assertEquals(listOf(11, 40), listOf(tree.size, tree.sumOf { it.subcategories.size }))
    }
}
