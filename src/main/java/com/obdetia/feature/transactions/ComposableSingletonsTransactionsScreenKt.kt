/*
 * Holds fixed Compose content for the transactions screen: a back icon, a filter icon, period
 * labels, button texts and edit and delete labels. Each block is stored once as a field, so every
 * use refers to the same lambda instance. None takes parameters, and only the two delete entries
 * read the theme.
 */
package com.obdetia.feature.transactions

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsTransactionsScreenKt {
    /**
     * Has no receiver, so it fits slots typed as a plain composable lambda; the content
     * description gives screen readers a label for the icon.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }

    /**
     * Declared with a BoxScope receiver, so it can only be passed where a Box-scoped content slot
     * is expected.
     */
    internal val filterIcon: @Composable BoxScope.() -> Unit = {
        Icon(imageVector = Icons.Outlined.FilterList, contentDescription = "Filter transactions")
    }

    internal val allTimeLabel: @Composable () -> Unit = {
        Text("All time")
    }

    internal val thisMonthLabel: @Composable () -> Unit = {
        Text("This month")
    }

    internal val lastMonthLabel: @Composable () -> Unit = {
        Text("Last month")
    }

    internal val customRangeLabel: @Composable () -> Unit = {
        Text("Custom")
    }

    /**
     * The RowScope receiver matches slots that lay their content out in a row, as the other button
     * texts here also do.
     */
    internal val clearAllButton: @Composable RowScope.() -> Unit = {
        Text(text = "Clear all")
    }

    internal val applyButton: @Composable RowScope.() -> Unit = {
        Text(text = "Apply")
    }

    internal val okButton: @Composable RowScope.() -> Unit = {
        Text(text = "OK")
    }

    internal val cancelButton: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val editNoteLabel: @Composable () -> Unit = {
        Text("Edit note")
    }

    internal val editAmountLabel: @Composable () -> Unit = {
        Text("Edit amount")
    }

    internal val editAccountLabel: @Composable () -> Unit = {
        Text("Edit account")
    }

    internal val editTypeLabel: @Composable () -> Unit = {
        Text("Edit type")
    }

    /**
     * Reads the error color from MaterialTheme at composition time, so it follows whichever theme
     * encloses the call site.
     */
    internal val deleteTransactionLabel: @Composable () -> Unit = {
        Text("Delete transaction", color = MaterialTheme.colorScheme.error)
    }

    internal val noteLabel: @Composable () -> Unit = {
        Text("Note")
    }

    internal val editButton: @Composable RowScope.() -> Unit = {
        Text(text = "Edit")
    }

    internal val amountLabel: @Composable () -> Unit = {
        Text("Amount")
    }

    internal val deleteTransactionTitle: @Composable () -> Unit = {
        Text("Delete transaction?")
    }

    /**
     * Uses the theme's error color like deleteTransactionLabel, so both delete entries share the
     * same destructive styling.
     */
    internal val deleteButton: @Composable RowScope.() -> Unit = {
        Text(text = "Delete", color = MaterialTheme.colorScheme.error)
    }
}
