/*
 * Supplies the recurring transactions screen's fixed title, icons and button texts as composable
 * lambdas, each created once as an object field so every read returns the same instance. Lambdas
 * with a RowScope receiver fit row content slots such as button content, and the others fit plain
 * slots such as titles and icons. Colors are read from MaterialTheme when a lambda is composed, so
 * they follow the theme in effect at that point.
 */
package com.obdetia.feature.recurring

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsRecurringTransactionsScreenKt {
    internal val title: @Composable () -> Unit = {
        Text(text = "Recurring Transactions")
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back"
        )
    }

    internal val addIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Add, contentDescription = "Add recurring transaction")
    }

    internal val addRecurringTransactionButton: @Composable RowScope.() -> Unit = {
        Text(text = "Add recurring transaction")
    }

    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = "Delete recurring transaction",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * The error color marks the destructive choice in the delete confirmation.
     */
    internal val deleteButton: @Composable RowScope.() -> Unit = {
        Text(text = "Delete", color = MaterialTheme.colorScheme.error)
    }

    internal val cancelButton: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val deleteRecurringTransactionTitle: @Composable () -> Unit = {
        Text(text = "Delete recurring transaction?")
    }
}
