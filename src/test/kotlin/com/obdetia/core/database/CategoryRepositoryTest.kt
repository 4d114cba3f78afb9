/*
 * Checks CategoryRepository against the seeded category tree in a fresh database. The first test
 * pins the seed's shape and order. The second covers adding, budgeting and soft-deleting user
 * entries, and checks that the system category and its subcategory resist each of those changes.
 */
package com.obdetia.core.database

import com.obdetia.TestApp
import com.obdetia.await
import com.obdetia.core.model.Category
import com.obdetia.core.model.CategoryIcon
import com.obdetia.core.model.SYSTEM_CATEGORY_ID
import com.obdetia.core.model.SYSTEM_SUBCATEGORY_ID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryRepositoryTest {
    private lateinit var repository: CategoryRepository

    @Before
    fun setUp() {
        TestApp.start()
        repository = CategoryRepository.getInstance()
    }

    /**
     * The default predicate waits until the seeded tree has been emitted.
     */
    private fun categories(predicate: (List<Category>) -> Boolean = { it.isNotEmpty() }) =
        repository.categories.await(predicate)

    @Test
    fun firstStartShowsTheSeededTreeWithTheSystemCategoryLast() {
        val tree = categories()
        // The seed holds 11 categories and 40 subcategories, counting the system category and its
        // one subcategory.
        assertEquals(11, tree.size)
        assertEquals(40, tree.sumOf { it.subcategories.size })
        assertEquals("Housing", tree.first().name)
        assertEquals(CategoryIcon.Home, tree.first().icon)
        assertEquals(listOf("Rent", "Mortgage"), tree.first().subcategories.map { it.name })
        assertEquals(listOf("Account Balance", "Starting Balance"), tree.last().let { listOf(it.name, it.subcategories.single().name) })
        assertEquals(SYSTEM_CATEGORY_ID, tree.last().id)
    }

    @Test
    fun categoriesAndSubcategoriesAreAddedBudgetedAndSoftDeleted() = runBlocking {
        categories()
        // Names are trimmed before the duplicate check, so " Food " clashes with the seeded Food
        // and returns false.
        assertFalse(repository.addCategory(" Food "))
        assertTrue(repository.addCategory(" Savings "))
        var tree = categories { list -> list.any { it.name == "Savings" } }
        // A new category goes after the seeded ones and before the system category.
        assertEquals(listOf("Other", "Savings", "Account Balance"), tree.takeLast(3).map { it.name })
        val savings = tree.first { it.name == "Savings" }

        // The system category refuses new subcategories. "Rent" is refused under Savings because a
        // subcategory name must be unique across the whole tree, not only within one category.
        assertFalse(repository.addSubcategory(SYSTEM_CATEGORY_ID, "Adjustments", 5.0))
        assertFalse(repository.addSubcategory(savings.id, "Rent", 1.0))
        assertTrue(repository.addSubcategory(savings.id, "Emergency", 100.0))
        tree = categories { list -> list.first { it.id == savings.id }.subcategories.isNotEmpty() }
        val emergency = tree.first { it.id == savings.id }.subcategories.single()
        assertEquals(100.0, emergency.monthlyBudget, 0.0)

        repository.updateSubcategoryBudget(emergency.id, 150.0)
        repository.updateSubcategoryBudget(SYSTEM_SUBCATEGORY_ID, 9.0)
        // A category's budget is the sum of its subcategories' budgets, so its only subcategory at
        // 150 gives 150. The system subcategory ignores its budget update and stays at 0.
        tree = categories { list -> list.first { it.id == savings.id }.monthlyBudget == 150.0 }
        assertEquals(0.0, tree.last().monthlyBudget, 0.0)

        repository.softDeleteSubcategory(emergency.id)
        // Soft-deleting the system subcategory, and on the next steps the system category, has no
        // effect; the last assertion shows both still present.
        repository.softDeleteSubcategory(SYSTEM_SUBCATEGORY_ID)
        categories { list -> list.first { it.id == savings.id }.subcategories.isEmpty() }
        repository.softDeleteCategory(savings.id)
        repository.softDeleteCategory(SYSTEM_CATEGORY_ID)
        tree = categories { list -> list.none { it.id == savings.id } }
        assertEquals(listOf("Starting Balance"), tree.last().subcategories.map { it.name })
        // A deleted subcategory's or category's name is free again.
        assertTrue(repository.addSubcategory(tree.first().id, "Emergency", 0.0))
        assertTrue(repository.addCategory("Savings"))
        // Exactly one Savings is listed, so the soft-deleted one stays hidden next to the new one.
        assertEquals(1, categories { list -> list.any { it.name == "Savings" } }.count { it.name == "Savings" })
    }
}
