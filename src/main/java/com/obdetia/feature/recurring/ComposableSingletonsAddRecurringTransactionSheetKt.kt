package com.obdetia.feature.recurring

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each value is created once, when the object is first used, so every composition reuses the same
 * lambda. None reads outside state, so sharing one instance gives the same output.
 */
internal object ComposableSingletonsAddRecurringTransactionSheetKt {
    internal val lambda_1206868780: @Composable () -> Unit = {
        Text(text = "Amount")
    }

    /**
     * The RowScope receiver lets this fill a Row-based content slot. The receiver itself goes
     * unused.
     */
    internal val lambda_1584965230: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val lambda_997642181: @Composable RowScope.() -> Unit = {
        Text(text = "Add")
    }

    internal val lambda_1362534912: @Composable RowScope.() -> Unit = {
        Text(text = "OK")
    }

    internal val lambda_792263106: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val lambda_95613095: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val lambda_1899301504: @Composable () -> Unit = {
        Text(text = "Account")
    }
}
