/*
 * Unit tests of the pure helpers behind the transactions list: groupTransactionsByDay, applyFilter
 * with TransactionFilter, and toggleAccountSelection. A fixed two-category tree and four
 * transactions over two days feed every grouping and filter case.
 */
package com.obdetia.feature.transactions

import com.obdetia.core.model.Category
import com.obdetia.core.model.CategoryIcon
import com.obdetia.core.model.Subcategory
import com.obdetia.core.model.Transaction
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TransactionRulesTest {
    private val day1 = LocalDate.of(2026, 3, 1)
    private val day2 = LocalDate.of(2026, 3, 2)
    private val categories = listOf(
        Category("food", "Food", CategoryIcon.Restaurant, listOf(Subcategory("coffee", "Coffee", 0.0))),
        Category("home", "Home", CategoryIcon.Home, listOf(Subcategory("rent", "Rent", 0.0))),
    )

    /**
     * The arguments go in Transaction's positional order, with the account passed by name.
     */
    private fun tx(id: String, sub: String, date: LocalDate, createdAt: Long, amount: Double = 1.0, note: String? = null, account: String? = null) =
        Transaction(id, amount, sub, date, createdAt, note, accountId = account)

    /**
     * The orphan points at subcategory "gone", which is absent from the tree, so grouping must
     * drop it.
     */
    private val days = groupTransactionsByDay(
        listOf(
            tx("a", "coffee", day1, 1, amount = 3.0, note = "beans", account = "acc"),
            tx("b", "rent", day2, 2, amount = 900.0),
            tx("c", "coffee", day2, 3, amount = 4.0, note = " "),
            tx("orphan", "gone", day2, 4),
        ),
        categories,
    )

    @Test
    fun groupingOrdersDaysAndItemsNewestFirstAndDropsOrphans() {
        // day2 comes first. Within it, c (createdAt 3) precedes b (createdAt 2).
        assertEquals(listOf(day2 to listOf("c", "b"), day1 to listOf("a")), days.map { d -> d.date to d.items.map { it.id } })
        // Each item carries the category id and subcategory name looked up from the tree: rent
        // resolves to home and Rent.
        assertEquals("home" to "Rent", days[0].items[1].let { it.categoryId to it.subcategoryName })
    }

    @Test
    fun filterBoundsAreInclusiveAndEmptyDaysAreDropped() {
        fun ids(filter: TransactionFilter) = applyFilter(days, filter).flatMap { d -> d.items.map { it.id } }
        assertEquals(listOf("c", "b", "a"), ids(TransactionFilter()))
        // Bounds are inclusive: a start of day2 keeps day2 and removes the now-empty day1.
        assertEquals(listOf("c", "b"), ids(TransactionFilter(startDate = day2)))
        assertEquals(listOf("a"), ids(TransactionFilter(endDate = day1)))
        assertEquals(listOf("c", "a"), ids(TransactionFilter(categoryIds = setOf("food"))))
        // A range of 3 to 4 keeps a (3.0) and c (4.0) and drops b (900).
        assertEquals(listOf("c", "a"), ids(TransactionFilter(minAmount = 3.0, maxAmount = 4.0)))
        // c's note is a single space, so only a counts as having a note.
        assertEquals(listOf("a"), ids(TransactionFilter(requireNote = true)))
        assertEquals(listOf("a"), ids(TransactionFilter(accountIds = setOf("acc"))))
        // A null in the set selects transactions with no account.
        assertEquals(listOf("c", "b"), ids(TransactionFilter(accountIds = setOf(null))))
    }

    @Test
    fun togglingAccountsStartsFromAllAndKeepsUntaggedWhenNoneIsLeft() {
        val all = setOf("x", "y")
        // Null means every account. Toggling x off leaves only y.
        assertEquals(setOf<String?>("y"), toggleAccountSelection(null, "x", all))
        // Toggling x back completes the set, so the result returns to null.
        assertNull(toggleAccountSelection(setOf("y"), "x", all))
        // Removing the last account leaves only untagged transactions selected, not an empty set.
        assertEquals(setOf<String?>(null), toggleAccountSelection(setOf("y"), "y", all))
        // From untagged only, toggling x selects x alone.
        assertEquals(setOf<String?>("x"), toggleAccountSelection(setOf(null), "x", all))
    }
}
