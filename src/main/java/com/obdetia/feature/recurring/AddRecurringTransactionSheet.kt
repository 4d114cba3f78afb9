/*
 * Collects a recurring transaction's amount, recurrence, subcategory, account, income flag and
 * start date in a modal sheet. Categories and accounts are read from their repository singletons.
 * All inputs live in plain remembered state, so they reset if the sheet is recreated. Add launches
 * saveRecurringTransaction in the sheet's coroutine scope, passing it the states and onDismiss.
 * The subcategory and start date are chosen in dialogs drawn after the sheet, each shown while its
 * flag is true.
 */
package com.obdetia.feature.recurring

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obdetia.core.database.AccountRepository
import com.obdetia.core.database.CategoryRepository
import com.obdetia.core.model.Reoccurrence
import com.obdetia.core.model.Subcategory
import com.obdetia.core.model.isSystem
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.launch
import com.obdetia.feature.recurring.ComposableSingletonsAddRecurringTransactionSheetKt as Singletons

/**
 * Adds a recurring job through [saveRecurringTransaction]; Add is possible only once the amount is
 * a number and a subcategory and an account are chosen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AddRecurringTransactionSheet(onDismiss: () -> Unit) {
    val categories by CategoryRepository.getInstance().categories.collectAsStateWithLifecycle()
    val accounts by AccountRepository.getInstance().accounts.collectAsStateWithLifecycle()
    // Amount, recurrence and income are kept as MutableState objects rather than delegated
    // properties, because saveRecurringTransaction receives the state objects themselves.
    val amountText = remember { mutableStateOf("") }
    val reoccurrence = remember { mutableStateOf(Reoccurrence.MONTHLY) }
    val isIncome = remember { mutableStateOf(false) }
    var subcategory by remember { mutableStateOf<Subcategory?>(null) }
    // Seeded once with the default account's id. If no account is marked default at first
    // composition, this stays null and Add stays disabled until an account is picked from the
    // menu.
    var accountId by remember { mutableStateOf(accounts.firstOrNull { it.isDefault }?.id) }
    // Today's date in the device's time zone, as of first composition.
    var startDate by remember { mutableStateOf(LocalDate.now()) }
    var pickingDate by remember { mutableStateOf(false) }
    var pickingSubcategory by remember { mutableStateOf(false) }
    var accountMenu by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            Modifier.padding(horizontal = 24.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Any text is accepted here. It is checked only by the enabled rule on the Add button.
            OutlinedTextField(
                value = amountText.value,
                onValueChange = { amountText.value = it },
                label = Singletons.amountLabel,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.fillMaxWidth(),
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per Reoccurrence, with MONTHLY preselected.
                Reoccurrence.entries.forEach { entry ->
                    FilterChip(reoccurrence.value == entry, { reoccurrence.value = entry }, { Text(entry.label) })
                }
            }
            TextButton(onClick = { pickingSubcategory = true }) {
                Text(subcategory?.name ?: "Choose subcategory")
            }
            ExposedDropdownMenuBox(expanded = accountMenu, onExpandedChange = { accountMenu = it }) {
                // Read-only field showing the chosen account's name. It is empty when accountId is
                // null or matches no account in the current list.
                OutlinedTextField(
                    value = accounts.firstOrNull { it.id == accountId }?.name.orEmpty(),
                    onValueChange = {},
                    readOnly = true,
                    label = Singletons.accountLabel,
                    modifier = Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
                )
                ExposedDropdownMenu(expanded = accountMenu, onDismissRequest = { accountMenu = false }) {
                    // Picking an account also closes the menu in the same click.
                    accounts.forEach { account ->
                        DropdownMenuItem(text = { Text(account.name) }, onClick = { accountId = account.id; accountMenu = false })
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The form starts as an expense.
                FilterChip(!isIncome.value, { isIncome.value = false }, { Text("Expense") })
                FilterChip(isIncome.value, { isIncome.value = true }, { Text("Income") })
            }
            TextButton(onClick = { pickingDate = true }) { Text("Starts $startDate") }
            Row(Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onDismiss, content = Singletons.cancelButton)
                // Copied to locals because delegated state cannot be smart-cast. After the null
                // checks below, chosenSubcategory.id and chosenAccount can be used as non-null.
                val chosenSubcategory = subcategory
                val chosenAccount = accountId
                // Enabled only when the amount parses as a Double ("12.50" does, "" and "12,50" do
                // not) and both choices are made. onClick checks the two choices again before
                // launching.
                Button(
                    onClick = {
                        if (chosenSubcategory != null && chosenAccount != null) scope.launch {
                            // Runs in the sheet's scope, which is cancelled if the sheet leaves
                            // composition. onDismiss is passed along, so closing after the save is
                            // left to saveRecurringTransaction.
                            saveRecurringTransaction(
                                startDate, amountText, reoccurrence, chosenSubcategory.id, chosenAccount, isIncome, onDismiss,
                            )
                        }
                    },
                    enabled = amountText.value.toDoubleOrNull() != null && chosenSubcategory != null && chosenAccount != null,
                    content = Singletons.addButton,
                )
            }
        }
    }

    if (pickingDate) {
        // The date is converted to its UTC midnight in milliseconds for DatePicker, and OK
        // converts it back with UTC, so the calendar day is kept. This state is rebuilt each time
        // the dialog opens.
        val state = rememberDatePickerState(startDate.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli())
        // If nothing is selected, OK leaves startDate unchanged and just closes the dialog.
        DatePickerDialog(
            onDismissRequest = { pickingDate = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        state.selectedDateMillis?.let { startDate = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate() }
                        pickingDate = false
                    },
                    content = Singletons.okButton,
                )
            },
            dismissButton = { TextButton(onClick = { pickingDate = false }, content = Singletons.cancelButton) },
        ) { DatePicker(state) }
    }

    // A subcategory chooser with no confirm button: tapping a name both sets subcategory and
    // closes the dialog.
    if (pickingSubcategory) {
        AlertDialog(
            onDismissRequest = { pickingSubcategory = false },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { pickingSubcategory = false }, content = Singletons.cancelButton) },
            text = {
                Column(Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState())) {
                    // System categories are left out. The list is capped at 400 dp and scrolls
                    // beyond that height.
                    categories.filterNot { it.isSystem }.forEach { category ->
                        Text(category.name, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp))
                        // Only subcategories can be tapped; category names are plain headers.
                        category.subcategories.forEach { sub ->
                            Text(
                                sub.name,
                                Modifier.fillMaxWidth().clickable { subcategory = sub; pickingSubcategory = false }.padding(8.dp),
                            )
                        }
                    }
                }
            },
        )
    }
}
