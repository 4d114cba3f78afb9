/*
 * Handles a tap that picks a subcategory in the quick-transaction widget. It stores the chosen
 * subcategory id and name in that widget instance's Glance state, clears the stored page, and then
 * redraws the widget so it shows the choice.
 */
package com.obdetia.feature.quicktransaction

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState

class SelectSubcategoryAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        // If either parameter is missing, the action returns without changing state or redrawing.
        val id = parameters[subcategoryIdKey] ?: return
        val name = parameters[subcategoryNameKey] ?: return
        updateAppWidgetState(context, glanceId) { prefs ->
            prefs[QuickTransactionWidget.selectedSubcategoryIdKey] = id
            prefs[QuickTransactionWidget.selectedSubcategoryNameKey] = name
            // Removing the page entry means the redraw finds no stored page for this widget.
            prefs.remove(QuickTransactionWidget.pageKey)
        }
        QuickTransactionWidget().update(context, glanceId)
    }

    companion object {
        val subcategoryIdKey = ActionParameters.Key<String>("quick_transaction_subcategory_id")
        val subcategoryNameKey = ActionParameters.Key<String>("quick_transaction_subcategory_name")
    }
}
