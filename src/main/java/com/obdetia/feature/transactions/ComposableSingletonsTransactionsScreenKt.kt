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

/**
 * Every member is a val in an object, so each lambda exists once and every caller receives the
 * same instance. None of them captures state, which is what lets them be shared.
 */
object `ComposableSingletons$TransactionsScreenKt` {
    /**
     * The content description is what accessibility services announce for this icon-only control.
     */
    internal val `lambda$1536320743`: @Composable () -> Unit = { ->
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }

    /**
     * The BoxScope receiver lets this fit slots whose content is placed inside a Box.
     */
    internal val `lambda$_610521225`: @Composable BoxScope.() -> Unit = {
        Icon(imageVector = Icons.Outlined.FilterList, contentDescription = "Filter transactions")
    }

    internal val `lambda$1424779422`: @Composable () -> Unit = { ->
        Text("All time")
    }

    internal val `lambda$_1251765561`: @Composable () -> Unit = { ->
        Text("This month")
    }

    internal val `lambda$378200294`: @Composable () -> Unit = { ->
        Text("Last month")
    }

    internal val `lambda$2008166149`: @Composable () -> Unit = { ->
        Text("Custom")
    }

    /**
     * The RowScope receiver matches Row-scoped slots such as Material 3 button content.
     */
    internal val `lambda$1963833812`: @Composable RowScope.() -> Unit = {
        Text(text = "Clear all")
    }

    internal val `lambda$656945537`: @Composable RowScope.() -> Unit = {
        Text(text = "Apply")
    }

    internal val `lambda$306861358`: @Composable RowScope.() -> Unit = {
        Text(text = "OK")
    }

    internal val `lambda$2064488496`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val `lambda$_1735893685`: @Composable () -> Unit = { ->
        Text("Edit note")
    }

    internal val `lambda$381696902`: @Composable () -> Unit = { ->
        Text("Edit amount")
    }

    internal val `lambda$1400253556`: @Composable () -> Unit = { ->
        Text("Edit account")
    }

    internal val `lambda$_1975450787`: @Composable () -> Unit = { ->
        Text("Edit type")
    }

    /**
     * The error color is read from MaterialTheme during composition, so it follows the current
     * color scheme rather than a fixed value.
     */
    internal val `lambda$590309359`: @Composable () -> Unit = { ->
        Text("Delete transaction", color = MaterialTheme.colorScheme.error)
    }

    internal val `lambda$1761518084`: @Composable () -> Unit = { ->
        Text("Note")
    }

    internal val `lambda$_1462578083`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val `lambda$_1008230006`: @Composable RowScope.() -> Unit = {
        Text(text = "Edit")
    }

    internal val `lambda$1307556761`: @Composable () -> Unit = { ->
        Text("Amount")
    }

    internal val `lambda$_499376800`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val `lambda$_1104751917`: @Composable RowScope.() -> Unit = {
        Text(text = "Edit")
    }

    internal val `lambda$_1211567552`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val `lambda$1539850861`: @Composable RowScope.() -> Unit = {
        Text(text = "Edit")
    }

    internal val `lambda$207389638`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val `lambda$1407278137`: @Composable RowScope.() -> Unit = {
        Text(text = "Edit")
    }

    internal val `lambda$_1105133821`: @Composable () -> Unit = { ->
        Text("Delete transaction?")
    }

    internal val `lambda$_1798855064`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    /**
     * This uses the same theme-dependent error color as the delete menu entry, marking the
     * destructive confirm action.
     */
    internal val `lambda$_875687638`: @Composable RowScope.() -> Unit = {
        Text(text = "Delete", color = MaterialTheme.colorScheme.error)
    }
}
