/*
 * Renders TransactionsViewModel's uiState as day headers, each followed by that day's
 * transactions, or a centered placeholder when the state is empty; the top bar opens a filter
 * bottom sheet. Tapping a row opens that row's menu. Choosing an entry stores the transaction
 * together with a TransactionDialog kind, and the matching dialog is drawn after the Scaffold. The
 * four edit kinds go through EditDialog, which runs the edit and then closes, and Choice draws one
 * radio row inside those dialogs. FilterSheet edits a private draft of the applied filter and
 * hands it back only through Apply or Clear all, so dismissing the sheet discards changes.
 */
package com.obdetia.feature.transactions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdetia.core.model.Account
import java.text.NumberFormat
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import com.obdetia.feature.transactions.ComposableSingletonsTransactionsScreenKt as Singletons

/**
 * Built once at file level with the default locale; headers read as abbreviated weekday,
 * abbreviated month, day of month and four-digit year.
 */
private val dayFormat = DateTimeFormatter.ofPattern("EEE, MMM d, yyyy")

/**
 * Every transaction by day, newest first, with a filter sheet and a menu per transaction that
 * opens its [TransactionDialog].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransactionsScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: TransactionsViewModel = viewModel(),
) {
    // uiState carries the grouped days plus the accounts and categories that the dialogs and
    // filter sheet offer. The filter is collected separately so the badge and the sheet reflect
    // the applied filter.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val filter by viewModel.filter.collectAsStateWithLifecycle()
    // Remembered so one currency formatter for the default locale serves every row and the delete
    // summary.
    val currencyFormat = remember { NumberFormat.getCurrencyInstance() }
    var showFilter by remember { mutableStateOf(false) }
    // Holds the id of the one transaction whose menu is open, so at most one menu is expanded;
    // null means none.
    var menuFor by remember { mutableStateOf<String?>(null) }
    // Pairs the transaction as it was when its menu entry was chosen with the dialog kind to show;
    // null means no dialog.
    var dialog by remember { mutableStateOf<Pair<TransactionItem, TransactionDialog>?>(null) }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Transactions") },
                navigationIcon = { IconButton(onClick = onBack, content = Singletons.backIcon) },
                actions = {
                    IconButton(onClick = { showFilter = true }) {
                        // A dot badge sits on the filter icon while filter.isActive, so an applied
                        // filter stays visible after the sheet closes.
                        BadgedBox(
                            badge = { if (filter.isActive) Badge() },
                            content = Singletons.filterIcon,
                        )
                    }
                },
            )
        },
    ) { innerPadding ->
        if (uiState.isEmpty) {
            // An empty uiState replaces the whole list with this message.
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                Text("No transactions", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            LazyColumn(Modifier.fillMaxSize().padding(innerPadding)) {
                // Day headers are keyed by the date's ISO text and rows by transaction id; both
                // share one LazyColumn key space, so the two must never collide.
                uiState.days.forEach { day ->
                    item(key = day.date.toString()) {
                        Text(
                            day.date.format(dayFormat),
                            style = MaterialTheme.typography.titleSmall,
                            color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp),
                        )
                    }
                    items(day.items, key = { it.id }) { item ->
                        Box {
                            // Tapping only opens this row's menu. The supporting line joins the
                            // type with the note and drops a null note, giving "Expense · lunch"
                            // or just "Income". The amount gets a + or - sign and is colored
                            // primary for income or error for expense.
                            ListItem(
                                modifier = Modifier.clickable { menuFor = item.id },
                                supportingContent = {
                                    Text(listOfNotNull(if (item.isIncome) "Income" else "Expense", item.note).joinToString(" · "))
                                },
                                trailingContent = {
                                    Text(
                                        (if (item.isIncome) "+" else "-") + currencyFormat.format(item.amount),
                                        color = if (item.isIncome) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                                    )
                                },
                            ) { Text(item.subcategoryName) }
                            // Each row carries its own menu, expanded only when menuFor holds this
                            // row's id; the enclosing Box anchors it to the row.
                            DropdownMenu(expanded = menuFor == item.id, onDismissRequest = { menuFor = null }) {
                                // Each entry pairs a label with a TransactionDialog kind. Choosing
                                // one closes the menu and stores the row with that kind, which
                                // opens the dialog below.
                                listOf(
                                    Singletons.editNoteLabel to TransactionDialog.EditNote,
                                    Singletons.editAmountLabel to TransactionDialog.EditAmount,
                                    Singletons.editAccountLabel to TransactionDialog.EditAccount,
                                    Singletons.editTypeLabel to TransactionDialog.EditType,
                                    Singletons.deleteTransactionLabel to TransactionDialog.Delete,
                                ).forEach { (text, kind) ->
                                    DropdownMenuItem(text = text, onClick = { menuFor = null; dialog = item to kind })
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Apply passes the new filter to the view model and closes the sheet. Closing removes the
    // sheet from composition and drops its draft, so reopening starts from the applied filter.
    if (showFilter) {
        FilterSheet(
            filter = filter,
            uiState = uiState,
            onApply = { viewModel.setFilter(it); showFilter = false },
            onDismiss = { showFilter = false },
        )
    }

    // Dialogs prefill from the item captured when the entry was chosen, not from the current list.
    dialog?.let { (item, kind) ->
        val close = { dialog = null }
        // Each branch's remembered field lives only while that branch is shown, so every opening
        // starts again from the item's values; all branches close through close, which clears
        // dialog.
        when (kind) {
            TransactionDialog.EditNote -> {
                // A blank note is saved as null, so entering only spaces clears the note instead
                // of storing whitespace.
                var note by remember { mutableStateOf(item.note.orEmpty()) }
                EditDialog(
                    onDismiss = close,
                    onEdit = { viewModel.updateNote(item.id, note.ifBlank { null }) },
                ) { OutlinedTextField(note, { note = it }, label = Singletons.noteLabel) }
            }
            TransactionDialog.EditAmount -> {
                var amount by remember { mutableStateOf(item.amount.toString()) }
                EditDialog(
                    onDismiss = close,
                    editEnabled = (amount.toDoubleOrNull() ?: 0.0) > 0.0,
                    onEdit = { viewModel.updateAmount(item.id, amount.toDouble()) },
                ) {
                    OutlinedTextField(
                        amount,
                        { amount = it },
                        label = Singletons.amountLabel,
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    )
                }
            }
            TransactionDialog.EditAccount -> {
                // Starts at the transaction's account; if that id is absent from uiState.accounts,
                // no choice shows as selected until one is tapped.
                var accountId by remember { mutableStateOf(item.accountId) }
                EditDialog(
                    onDismiss = close,
                    onEdit = { viewModel.updateAccount(item.id, accountId) },
                ) {
                    Column {
                        uiState.accounts.forEach { account ->
                            Choice(account.name, accountId == account.id) { accountId = account.id }
                        }
                    }
                }
            }
            TransactionDialog.EditType -> {
                // Both choices are bound to one flag, so exactly one of Expense and Income is
                // selected at any time.
                var isIncome by remember { mutableStateOf(item.isIncome) }
                EditDialog(
                    onDismiss = close,
                    onEdit = { viewModel.updateType(item.id, isIncome) },
                ) {
                    Column {
                        Choice("Expense", !isIncome) { isIncome = false }
                        Choice("Income", isIncome) { isIncome = true }
                    }
                }
            }
            // Deletion uses its own titled AlertDialog, which summarises the name and amount,
            // rather than EditDialog.
            TransactionDialog.Delete -> AlertDialog(
                onDismissRequest = close,
                title = Singletons.deleteTransactionTitle,
                text = { Text("${item.subcategoryName}, ${currencyFormat.format(item.amount)}") },
                dismissButton = { TextButton(onClick = close, content = Singletons.cancelButton) },
                confirmButton = {
                    TextButton(
                        onClick = { viewModel.deleteTransaction(item.id); close() },
                        content = Singletons.deleteButton,
                    )
                },
            )
        }
    }
}

/**
 * Untitled dialog shared by the four edit kinds. Edit runs onEdit and then onDismiss, so the
 * dialog closes right after the view model call without waiting for a result; editEnabled gates
 * only the Edit button.
 */
@Composable
private fun EditDialog(
    onDismiss: () -> Unit,
    onEdit: () -> Unit,
    editEnabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = content,
        dismissButton = { TextButton(onClick = onDismiss, content = Singletons.cancelButton) },
        confirmButton = {
            TextButton(onClick = { onEdit(); onDismiss() }, enabled = editEnabled, content = Singletons.editButton)
        },
    )
}

/**
 * The whole Row is selectable and the RadioButton's onClick is null, so a tap anywhere on the row
 * selects it and the row forms one click target.
 */
@Composable
private fun Choice(label: String, selected: Boolean, onSelect: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().selectable(selected = selected, onClick = onSelect),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = null)
        Text(label, Modifier.padding(start = 8.dp))
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FilterSheet(
    filter: TransactionFilter,
    uiState: TransactionsUiState,
    onApply: (TransactionFilter) -> Unit,
    onDismiss: () -> Unit,
) {
    // Edits go into draft, a copy of the applied filter; nothing reaches the caller until Apply or
    // Clear all is pressed.
    var draft by remember { mutableStateOf(filter) }
    // Amount bounds are held as text so any input can be typed. They start from the applied
    // bounds' toString form, such as 20.0 shown as "20.0", or empty when unset.
    var minAmount by remember { mutableStateOf(filter.minAmount?.toString().orEmpty()) }
    var maxAmount by remember { mutableStateOf(filter.maxAmount?.toString().orEmpty()) }
    var pickingRange by remember { mutableStateOf(false) }
    // Read from the system clock on each recomposition; the month chips compare the draft against
    // it.
    val thisMonth = YearMonth.now()

    // Spans a whole month (a 30-day month becomes day 1 to day 30) or clears both dates for null;
    // every other draft field is kept.
    fun range(month: YearMonth?) = draft.copy(startDate = month?.atDay(1), endDate = month?.atEndOfMonth())

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            Modifier.padding(horizontal = 24.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Date", style = MaterialTheme.typography.titleSmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // All time is selected only when neither date bound is set.
                FilterChip(draft.startDate == null && draft.endDate == null, { draft = range(null) }, Singletons.allTimeLabel)
                // Comparing whole drafts works because range copies the draft and changes only the
                // dates, so in effect this compares the two dates.
                FilterChip(draft == range(thisMonth), { draft = range(thisMonth) }, Singletons.thisMonthLabel)
                FilterChip(draft == range(thisMonth.minusMonths(1)), { draft = range(thisMonth.minusMonths(1)) }, Singletons.lastMonthLabel)
                // Custom means a set start date that matches neither preset month, such as a range
                // picked in the dialog.
                val custom = draft.startDate != null && draft != range(thisMonth) && draft != range(thisMonth.minusMonths(1))
                // The custom chip opens the picker instead of toggling; the chosen range reaches
                // draft only when OK is pressed.
                FilterChip(custom, { pickingRange = true }, Singletons.customRangeLabel)
            }
            Text("Categories", style = MaterialTheme.typography.titleSmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Tapping a category chip adds its id to categoryIds, or removes it if already
                // present.
                uiState.categories.forEach { category ->
                    val selected = category.id in draft.categoryIds
                    FilterChip(
                        selected,
                        { draft = draft.copy(categoryIds = if (selected) draft.categoryIds - category.id else draft.categoryIds + category.id) },
                        { Text(category.name) },
                    )
                }
            }
            Text("Accounts", style = MaterialTheme.typography.titleSmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A null accountIds marks every account as selected, so every chip shows selected;
                // the full id set goes to toggleAccountSelection to work out the new selection.
                val allIds = uiState.accounts.map(Account::id).toSet()
                uiState.accounts.forEach { account ->
                    FilterChip(
                        draft.accountIds == null || account.id in draft.accountIds.orEmpty(),
                        { draft = draft.copy(accountIds = toggleAccountSelection(draft.accountIds, account.id, allIds)) },
                        { Text(account.name) },
                    )
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Parsed only on Apply; empty or unparsable text becomes null and sets no bound.
                OutlinedTextField(minAmount, { minAmount = it }, Modifier.weight(1f), label = { Text("Min amount") }, singleLine = true)
                OutlinedTextField(maxAmount, { maxAmount = it }, Modifier.weight(1f), label = { Text("Max amount") }, singleLine = true)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("With a note only", Modifier.weight(1f))
                // Bound to draft.requireNote, so the switch takes effect only when the draft is
                // applied.
                Switch(draft.requireNote, { draft = draft.copy(requireNote = it) })
            }
            Row(Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Clear all skips the draft and applies a default TransactionFilter directly,
                // which also closes the sheet through onApply.
                TextButton(onClick = { onApply(TransactionFilter()) }, content = Singletons.clearAllButton)
                // Apply merges the parsed amount bounds into the draft before handing it over.
                Button(
                    onClick = { onApply(draft.copy(minAmount = minAmount.toDoubleOrNull(), maxAmount = maxAmount.toDoubleOrNull())) },
                    content = Singletons.applyButton,
                )
            }
        }
    }

    // The picker state is remembered inside this branch, so each opening starts with no selection
    // rather than the draft's current range.
    if (pickingRange) {
        val state = rememberDateRangePickerState()
        // The picker reports UTC-midnight millis, so converting in UTC keeps the chosen day
        // whatever the device's zone. A missing end selection becomes a null endDate, and
        // confirming with nothing picked clears both dates, which shows as All time.
        fun day(millis: Long?) = millis?.let { Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate() }
        DatePickerDialog(
            onDismissRequest = { pickingRange = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        draft = draft.copy(startDate = day(state.selectedStartDateMillis), endDate = day(state.selectedEndDateMillis))
                        pickingRange = false
                    },
                    content = Singletons.okButton,
                )
            },
            dismissButton = { TextButton(onClick = { pickingRange = false }, content = Singletons.cancelButton) },
        ) { DateRangePicker(state, Modifier.weight(1f)) }
    }
}
