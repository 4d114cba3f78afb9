/*
 * Handles a tap on the income or expense choice in the quick-transaction widget. It stores the
 * flag in that widget instance's Glance state and redraws the widget.
 */
package com.obdetia.feature.quicktransaction

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState

class SelectTypeAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        val isIncome = parameters[isIncomeKey] ?: return
        // Unlike the account and subcategory actions, this one leaves the stored page in place.
        updateAppWidgetState(context, glanceId) { prefs ->
            prefs[QuickTransactionWidget.isIncomeKey] = isIncome
        }
        QuickTransactionWidget().update(context, glanceId)
    }

    companion object {
        val isIncomeKey = ActionParameters.Key<Boolean>("quick_transaction_type_is_income")
    }
}
