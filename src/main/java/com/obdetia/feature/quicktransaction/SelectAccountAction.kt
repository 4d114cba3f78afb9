/*
 * Handles a tap that picks an account in the quick-transaction widget. It reads the account id and
 * name from the action parameters, stores both in that widget instance's Glance state, clears the
 * stored page, and then redraws the widget.
 */
package com.obdetia.feature.quicktransaction

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState

class SelectAccountAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        // If either parameter is missing, the action returns without changing state or redrawing.
        val id = parameters[accountIdKey] ?: return
        val name = parameters[accountNameKey] ?: return
        updateAppWidgetState(context, glanceId) { prefs ->
            prefs[QuickTransactionWidget.selectedAccountIdKey] = id
            prefs[QuickTransactionWidget.selectedAccountNameKey] = name
            // Removing the page entry means the redraw finds no stored page for this widget.
            prefs.remove(QuickTransactionWidget.pageKey)
        }
        // The redraw runs after the state write, so it reads the new selection.
        QuickTransactionWidget().update(context, glanceId)
    }

    companion object {
        val accountIdKey = ActionParameters.Key<String>("quick_transaction_account_id")
        val accountNameKey = ActionParameters.Key<String>("quick_transaction_account_name")
    }
}
