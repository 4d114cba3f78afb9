package com.obdetia.feature.quicktransaction

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState

/**
 * Returns the widget to the calculator by clearing the stored page, then
 * re-renders the widget.
 */
class BackToCalculatorAction : ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        // Removing the key, rather than writing a value, is what returns the widget to the
        // calculator.
        updateAppWidgetState(context, glanceId) { prefs ->
            prefs.remove(QuickTransactionWidget.pageKey)
        }
        QuickTransactionWidget().update(context, glanceId)
    }
}
