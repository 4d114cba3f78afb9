/*
 * Holds the add-recurring-transaction sheet's fixed English texts as composable lambdas, each
 * created once as an object field, so every read returns the same instance.
 */
package com.obdetia.feature.recurring

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsAddRecurringTransactionSheetKt {
    internal val amountLabel: @Composable () -> Unit = {
        Text(text = "Amount")
    }

    /**
     * The RowScope receiver fits slots that take row content, such as button content.
     */
    internal val cancelButton: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val addButton: @Composable RowScope.() -> Unit = {
        Text(text = "Add")
    }

    internal val okButton: @Composable RowScope.() -> Unit = {
        Text(text = "OK")
    }

    internal val accountLabel: @Composable () -> Unit = {
        Text(text = "Account")
    }
}
