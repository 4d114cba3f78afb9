/*
 * Lists the recurring jobs from RecurringRepository, with subcategory names taken from
 * CategoryRepository. Two overlays are driven by local flags: adding shows
 * AddRecurringTransactionSheet, and deleting holds the job awaiting confirmation. When there are
 * no jobs, a centred button replaces the list. Deletion is launched in the screen's coroutine
 * scope.
 */
package com.obdetia.feature.recurring

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obdetia.core.database.CategoryRepository
import com.obdetia.core.database.RecurringRepository
import com.obdetia.core.model.RecurringJob
import java.text.NumberFormat
import kotlinx.coroutines.launch
import com.obdetia.feature.recurring.ComposableSingletonsRecurringTransactionsScreenKt as Singletons

/**
 * The active recurring jobs, each with its delete button, and the sheet that adds one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecurringTransactionsScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // The repository is fetched once and kept while the screen stays in composition.
    val repository = remember { RecurringRepository.getInstance() }
    // Starts as an empty list until the flow first emits, so the empty-state button can show
    // before any jobs arrive.
    val jobs by repository.jobs.collectAsStateWithLifecycle(emptyList())
    val categories by CategoryRepository.getInstance().categories.collectAsStateWithLifecycle()
    // Maps each subcategory id to its name across all categories. A job whose id is missing shows
    // an empty name, and if ids repeat, the last one wins.
    val subcategoryNames = categories.flatMap { it.subcategories }.associate { it.id to it.name }
    // Uses the default locale's currency format, created once rather than on every recomposition.
    val currencyFormat = remember { NumberFormat.getCurrencyInstance() }
    val scope = rememberCoroutineScope()
    var adding by remember { mutableStateOf(false) }
    // Non-null while the confirm dialog is open, holding the job that would be deleted.
    var deleting by remember { mutableStateOf<RecurringJob?>(null) }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = Singletons.title,
                navigationIcon = { IconButton(onClick = onBack, content = Singletons.backIcon) },
                actions = { IconButton(onClick = { adding = true }, content = Singletons.addIcon) },
            )
        },
    ) { innerPadding ->
        if (jobs.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                Button(onClick = { adding = true }, content = Singletons.addRecurringTransactionButton)
            }
        } else {
            LazyColumn(Modifier.fillMaxSize().padding(innerPadding)) {
                // Keyed by job id so rows keep their state as jobs are added and removed.
                items(jobs, key = { it.id }) { job ->
                    ListItem(
                        supportingContent = {
                            Text("${job.reoccurrence.label} · from ${job.startDate} · ${if (job.isIncome) "Income" else "Expense"}")
                        },
                        trailingContent = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The sign comes from isIncome, not from the amount itself. For
                                // example, 12.5 as an expense shows "-$12.50" under a US locale.
                                Text(
                                    (if (job.isIncome) "+" else "-") + currencyFormat.format(job.amount),
                                    color = if (job.isIncome) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                                )
                                // Only marks the job; nothing is deleted until the dialog is
                                // confirmed.
                                IconButton(onClick = { deleting = job }, content = Singletons.deleteIcon)
                            }
                        },
                    ) { Text(subcategoryNames[job.subcategoryId].orEmpty()) }
                }
            }
        }
    }

    if (adding) {
        // The sheet closes only when onDismiss clears this flag.
        AddRecurringTransactionSheet(onDismiss = { adding = false })
    }

    // Confirm launches the delete and clears deleting at once, without waiting for the delete to
    // finish.
    deleting?.let { job ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch { repository.deleteRecurringJob(job.id) }
                        deleting = null
                    },
                    content = Singletons.deleteButton,
                )
            },
            dismissButton = { TextButton(onClick = { deleting = null }, content = Singletons.cancelButton) },
            title = Singletons.deleteRecurringTransactionTitle,
            text = { Text("${subcategoryNames[job.subcategoryId].orEmpty()}, ${job.reoccurrence.label}") },
        )
    }
}
