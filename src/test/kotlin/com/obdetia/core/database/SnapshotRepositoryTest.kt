/*
 * Tests SnapshotRepository's monthly per-subcategory rows and the pure buildSnapshotRows helper.
 * takeSnapshot stores a month once and does not rewrite it later. backfillMissingSnapshots fills
 * every closed month before the given one. buildSnapshotRows keeps deleted subcategories only when
 * money was spent on them.
 */
package com.obdetia.core.database

import com.obdetia.TestApp
import com.obdetia.await
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SnapshotRepositoryTest {
    private lateinit var snapshots: SnapshotRepository
    private lateinit var transactions: TransactionRepository
    private lateinit var categories: CategoryRepository

    @Before
    fun setUp() {
        TestApp.start()
        snapshots = SnapshotRepository.getInstance()
        transactions = TransactionRepository.getInstance()
        categories = CategoryRepository.getInstance()
    }

    @Test
    fun aMonthIsStoredOnceAndBackfillCoversEveryClosedMonth() = runBlocking {
        // The first subcategory of the first seeded category is Rent under Housing.
        val rent = categories.categories.await { it.isNotEmpty() }.first().subcategories.first()
        categories.updateSubcategoryBudget(rent.id, 1000.0)
        // January's expenses are 900 and 50, giving 950. The 70 is income and is left out of
        // spent, and the March row falls in another month.
        transactions.addTransaction(900.0, rent.id, LocalDate.of(2026, 1, 1))
        transactions.addTransaction(50.0, rent.id, LocalDate.of(2026, 1, 31))
        transactions.addTransaction(70.0, rent.id, LocalDate.of(2026, 1, 15), isIncome = true)
        transactions.addTransaction(10.0, rent.id, LocalDate.of(2026, 3, 3))

        snapshots.takeSnapshot(YearMonth.of(2026, 1))
        transactions.addTransaction(5.0, rent.id, LocalDate.of(2026, 1, 20))
        // The second snapshot of January is ignored, so the later 5 never reaches the stored 950.
        snapshots.takeSnapshot(YearMonth.of(2026, 1))
        val january = snapshots.snapshots.await { it.isNotEmpty() }
        // One row per subcategory: 40 for the seeded tree.
        assertEquals(40, january.size)
        val rentRow = january.first { it.subcategoryId == rent.id }
        assertEquals(listOf(950.0, 1000.0), listOf(rentRow.spent, rentRow.budget))
        assertEquals("Housing", rentRow.categoryName)

        // With May as now, January to April are closed; January keeps its rows, and four months of
        // 40 rows make 160.
        snapshots.backfillMissingSnapshots(now = YearMonth.of(2026, 5))
        val all = snapshots.snapshots.await { it.size == 160 }
        assertEquals(listOf("2026-01", "2026-02", "2026-03", "2026-04"), all.map { it.yearMonth.toString() }.distinct())
        assertEquals(950.0, all.first { it.yearMonth == YearMonth.of(2026, 1) && it.subcategoryId == rent.id }.spent, 0.0)
    }

    @Test
    fun deletedSubcategoriesAreSnapshottedOnlyWhenMoneyWasSpent() {
        // A null deletedAt marks an active subcategory; 1L marks a deleted one.
        fun source(id: String, deletedAt: Long?) = SubcategorySnapshotSource(id, id, 10.0, deletedAt, "c", "C")
        val rows = buildSnapshotRows(
            "2026-01",
            listOf(source("active", null), source("spent", 1L), source("unused", 1L)),
            mapOf("spent" to 4.0),
            snapshotAt = 7L,
        )
        // The active subcategory is kept at 0 spent and the deleted one with spending is kept. The
        // deleted one without spending is dropped.
        assertEquals(listOf("active" to 0.0, "spent" to 4.0), rows.map { it.subcategoryId to it.spent })
    }
}
