/*
 * Shows a modal sheet with a name field, one chip per account type and, when adding, an
 * opening-balance field. The inputs are kept in saveable state and passed out through onConfirm
 * only when the confirm button is pressed with a non-blank name. Neither button closes the sheet
 * itself. Cancel and swiping away call onDismiss, and after onConfirm the caller decides whether
 * to hide the sheet.
 */
package com.obdetia.feature.accounts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obdetia.core.model.Account
import com.obdetia.core.model.AccountType

/**
 * Adds an account, or edits [editableAccount]'s name and type. The opening balance is asked only
 * when adding; a blank or unreadable one is passed on as null. A blank name confirms nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddAccountSheet(
    editableAccount: Account? = null,
    onConfirm: (name: String, type: AccountType, openingBalance: Double?) -> Unit,
    onDismiss: () -> Unit,
) {
    // rememberSaveable keeps the field across rotation and process recreation. It is seeded from
    // editableAccount only on first composition, so a different account passed in later does not
    // refill it.
    var name by rememberSaveable { mutableStateOf(editableAccount?.name.orEmpty()) }
    // A new account starts as CHECKING.
    var type by rememberSaveable { mutableStateOf(editableAccount?.type ?: AccountType.CHECKING) }
    // Held as raw text and parsed only on confirm. In edit mode the field is never shown, so this
    // stays empty and onConfirm always receives null.
    var openingBalance by rememberSaveable { mutableStateOf("") }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                if (editableAccount == null) "New account" else "Edit account",
                style = MaterialTheme.typography.titleLarge,
            )
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text("Name") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per AccountType, in declaration order. Tapping a chip replaces type, so
                // exactly one chip is selected at a time.
                AccountType.entries.forEach { entry ->
                    FilterChip(
                        selected = entry == type,
                        onClick = { type = entry },
                        label = { Text(entry.label) },
                    )
                }
            }
            if (editableAccount == null) {
                OutlinedTextField(
                    value = openingBalance,
                    onValueChange = { openingBalance = it },
                    label = { Text("Opening balance") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Row(Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onDismiss) { Text("Cancel") }
                Button(
                    onClick = {
                        if (name.isNotBlank()) onConfirm(name, type, openingBalance.toDoubleOrNull())
                    },
                ) { Text(if (editableAccount == null) "Add" else "Save") }
            }
        }
    }
}
