package com.obdetia

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import com.obdetia.core.database.AccountRepository
import com.obdetia.core.database.CategoryRepository
import com.obdetia.core.database.RecurringRepository
import com.obdetia.core.database.SnapshotRepository
import com.obdetia.core.database.TransactionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Entry Activity. The UI is set up with Compose.
 *
 * [CategoryRepository.init], [TransactionRepository.init], [SnapshotRepository.init],
 * [RecurringRepository.init], and [AccountRepository.init] are called here.
 *
 * [MonthlySnapshotWorker.enqueueNext] enqueues the next month-end trigger.
 * [RecurringTransactionWorker.enqueueNext] enqueues the next daily 06:00 trigger.
 * [SnapshotRepository.backfillMissingSnapshots] and [RecurringRepository.processDue] are
 * called on startup on [Dispatchers.IO].
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every repository is initialised before anything reads its instance, including the
        // background coroutine below and the composed UI.
        CategoryRepository.init(applicationContext)
        TransactionRepository.init(applicationContext)
        SnapshotRepository.init(applicationContext)
        RecurringRepository.init(applicationContext)
        AccountRepository.init(applicationContext)

        // Each launch replaces the pending request under its unique name, so reopening the app
        // recomputes the trigger time instead of stacking another chain.
        MonthlySnapshotWorker.enqueueNext(applicationContext)
        RecurringTransactionWorker.enqueueNext(applicationContext)

        // Backfill any missed snapshots and materialise any due recurring transactions on cold start.
        lifecycleScope.launch(Dispatchers.IO) {
            // These are the same calls the workers make, so they also run each time the Activity
            // is created, off the main thread.
            SnapshotRepository.getInstance().backfillMissingSnapshots()
            RecurringRepository.getInstance().processDue()
        }

        enableEdgeToEdge()
        setContent { ObdeTiaApp() }
    }
}
