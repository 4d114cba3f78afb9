/*
 * A confirmation dialog for deleting an account. Its two confirm buttons report through onConfirm
 * whether the transactions are deleted too. It holds no state; the caller shows and hides it.
 */
package com.obdetia.feature.accounts

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Asks whether the account's transactions are deleted with it or kept, detached from it.
 */
@Composable
fun DeleteAccountDialog(
    accountName: String,
    onDismiss: () -> Unit,
    onConfirm: (deleteWithTransactions: Boolean) -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Delete $accountName?") },
        text = { Text("Its transactions can go with it, or stay without an account.") },
        confirmButton = {
            Column {
                // false means keep the transactions. Neither button dismisses the dialog, so the
                // caller must stop showing it after onConfirm.
                TextButton(onClick = { onConfirm(false) }) { Text("Keep transactions") }
                TextButton(onClick = { onConfirm(true) }) { Text("Delete with transactions") }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
    )
}
