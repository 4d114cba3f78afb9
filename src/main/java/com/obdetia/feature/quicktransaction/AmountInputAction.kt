/*
 * Reads the stored amount text (empty when absent), picks one keypad edit from the action
 * parameters, writes the result back to widget state, then redraws the widget to show it.
 */
package com.obdetia.feature.quicktransaction

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState

/**
 * Applies one keypad tap (dot, backspace, clear or a digit) to the in-progress
 * amount stored in widget state, then re-renders the widget.
 */
class AmountInputAction : ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        updateAppWidgetState(context, glanceId) { prefs ->
            val current = prefs[QuickTransactionWidget.amountTextKey] ?: ""
            prefs[QuickTransactionWidget.amountTextKey] = when {
                // Flags are checked in this order and the first true one wins, so dot beats
                // backspace, clear and digit.
                parameters[dotKey] == true -> AmountInput.dot(current)
                parameters[backspaceKey] == true -> AmountInput.backspace(current)
                parameters[clearKey] == true -> AmountInput.clear()
                else -> {
                    // With no true flag and no digit, the lambda returns without writing, so the
                    // stored text is unchanged but the widget still redraws.
                    val digit = parameters[digitKey] ?: return@updateAppWidgetState
                    AmountInput.digits(current, digit)
                }
            }
        }
        // Runs only after the state update finishes, so the redraw sees the new amount.
        QuickTransactionWidget().update(context, glanceId)
    }

    companion object {
        val digitKey = ActionParameters.Key<String>("quick_transaction_digit")
        val dotKey = ActionParameters.Key<Boolean>("quick_transaction_dot")
        val backspaceKey = ActionParameters.Key<Boolean>("quick_transaction_backspace")
        val clearKey = ActionParameters.Key<Boolean>("quick_transaction_clear")
    }
}
