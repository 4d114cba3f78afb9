package com.obdetia

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.obdetia.core.database.AccountRepository
import com.obdetia.core.database.CategoryRepository
import com.obdetia.core.database.EvergreenDatabase
import com.obdetia.core.database.RecurringRepository
import com.obdetia.core.database.SnapshotRepository
import com.obdetia.core.database.TransactionRepository
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** The app's singletons, fresh for each test, as MainActivity.onCreate sets them up. */
object TestApp {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    private val singletons = listOf(
        EvergreenDatabase::class.java,
        AccountRepository::class.java,
        CategoryRepository::class.java,
        TransactionRepository::class.java,
        RecurringRepository::class.java,
        SnapshotRepository::class.java,
    )

    /**
     * Forgets the previous test's database (Robolectric gives each test new app folders) and
     * initialises the repositories.
     */
    fun start() {
        forgetSingletons()
        CategoryRepository.init(context)
        TransactionRepository.init(context)
        SnapshotRepository.init(context)
        RecurringRepository.init(context)
        AccountRepository.init(context)
    }

    /** Drops the database's and the repositories' instances, as a new app process starts without them. */
    fun forgetSingletons() {
        for (type in singletons) {
            type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }
}

/** The first value of this flow that meets [predicate], waiting at most five seconds. */
fun <T> Flow<T>.await(predicate: (T) -> Boolean): T =
    runBlocking { withTimeout(5_000) { first(predicate) } }

/** Waits until a node with exactly [text] exists, or, with [present] false, until none does. */
fun ComposeTestRule.waitForText(text: String, present: Boolean = true) =
    waitUntil(5_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present }
