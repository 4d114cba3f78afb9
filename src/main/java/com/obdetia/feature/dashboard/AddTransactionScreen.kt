/*
 * Renders the add-transaction form from AddTransactionViewModel's state flows and sends every edit
 * back as a view model call. The view model therefore owns the amount, income flag, subcategory,
 * account, date and note. The subcategory is chosen on a separate screen reached through
 * onPickCategory; here it is only read and turned into a name using the shared category list. Save
 * asks the view model to store the transaction and passes onBack as its completion, so the screen
 * pops after saving. Only the date dialog's visibility is kept locally.
 */
package com.obdetia.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.Backspace
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdetia.core.database.CategoryRepository
import java.time.Instant
import java.time.ZoneOffset

/**
 * Manual entry of one transaction through [AddTransactionViewModel]: the keypad builds the amount,
 * the subcategory comes from the category picker, and Save stores it and goes back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddTransactionScreen(
    onBack: () -> Unit,
    onPickCategory: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: AddTransactionViewModel = viewModel(),
) {
    // Collection is lifecycle-aware, so these flows are not collected while the screen is stopped.
    val amountText by viewModel.amountText.collectAsStateWithLifecycle()
    val subcategoryId by viewModel.selectedSubcategoryId.collectAsStateWithLifecycle()
    val accountId by viewModel.selectedAccountId.collectAsStateWithLifecycle()
    val accounts by viewModel.accounts.collectAsStateWithLifecycle()
    val isIncome by viewModel.isIncome.collectAsStateWithLifecycle()
    val date by viewModel.selectedDate.collectAsStateWithLifecycle()
    val note by viewModel.note.collectAsStateWithLifecycle()
    // Categories come straight from the CategoryRepository singleton rather than from the view
    // model. They are used only to turn the selected id into a name.
    val categories by CategoryRepository.getInstance().categories.collectAsStateWithLifecycle()
    // Searches every subcategory of every category. The result is null when nothing is chosen or
    // the id is unknown, and the button then shows its prompt instead.
    val subcategoryName = categories.flatMap { it.subcategories }.firstOrNull { it.id == subcategoryId }?.name
    // Plain remember, not saveable, so an open date dialog closes after rotation.
    var pickingDate by remember { mutableStateOf(false) }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Add transaction") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                },
            )
        },
    ) { innerPadding ->
        Column(
            Modifier.fillMaxSize().padding(innerPadding).padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Shows the text exactly as typed: empty reads "$0", and "12." reads "$12.".
            Text(
                "$" + amountText.ifEmpty { "0" },
                style = MaterialTheme.typography.displaySmall,
                modifier = Modifier.align(Alignment.End),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Positional arguments are selected, onClick and label.
                FilterChip(!isIncome, { viewModel.setIncome(false) }, { Text("Expense") })
                FilterChip(isIncome, { viewModel.setIncome(true) }, { Text("Income") })
            }
            OutlinedButton(onClick = onPickCategory, modifier = Modifier.fillMaxWidth()) {
                Text(subcategoryName ?: "Choose category")
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per account. The chip matching accountId is selected; none is selected
                // if accountId is null or unknown.
                accounts.forEach { account ->
                    FilterChip(account.id == accountId, { viewModel.selectAccount(account.id) }, { Text(account.name) })
                }
            }
            TextButton(onClick = { pickingDate = true }) { Text(date.toString()) }
            // The counter shows the note length against NOTE_MAX_LENGTH. This field does not cut
            // the text itself, so any limit is up to updateNote.
            OutlinedTextField(
                value = note,
                onValueChange = viewModel::updateNote,
                label = { Text("Note") },
                supportingText = { Text("${note.length}/$NOTE_MAX_LENGTH") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Keypad rows are laid out top to bottom. The key strings are matched in the when
            // below, so changing a label also changes which handler it reaches.
            listOf(listOf("7", "8", "9"), listOf("4", "5", "6"), listOf("1", "2", "3"), listOf(".", "0", "⌫")).forEach { keys ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each key gets weight 1f, so it takes a third of its row.
                    keys.forEach { key ->
                        FilledTonalButton(
                            onClick = {
                                when (key) {
                                    "." -> viewModel.onDot()
                                    "⌫" -> viewModel.onBackspace()
                                    else -> viewModel.onDigit(key)
                                }
                            },
                            modifier = Modifier.weight(1f),
                        ) {
                            // The backspace key draws an icon; every other key draws its own
                            // string.
                            if (key == "⌫") Icon(Icons.AutoMirrored.Outlined.Backspace, "Backspace") else Text(key)
                        }
                    }
                }
            }
            // isSubmittable decides from the amount text and both ids whether Save is enabled.
            Button(
                onClick = { viewModel.addTransaction(onSaved = onBack) },
                enabled = isSubmittable(amountText, subcategoryId, accountId),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Save") }
        }
    }

    if (pickingDate) {
        // DatePicker works in UTC milliseconds, so the date is converted to its UTC midnight. This
        // state is created fresh each time the dialog opens, because the block leaves composition
        // whenever pickingDate is false.
        val state = rememberDatePickerState(date.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli())
        // OK converts back using the same UTC offset, which keeps the calendar day unchanged. If
        // nothing is selected, the date stays as it was and the dialog still closes.
        DatePickerDialog(
            onDismissRequest = { pickingDate = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { viewModel.selectDate(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()) }
                    pickingDate = false
                }) { Text("OK") }
            },
            dismissButton = { TextButton(onClick = { pickingDate = false }) { Text("Cancel") } },
        ) { DatePicker(state) }
    }
}
