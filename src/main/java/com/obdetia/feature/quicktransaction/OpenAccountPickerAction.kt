package com.obdetia.feature.quicktransaction

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState
import com.obdetia.core.database.AccountRepository

/**
 * Loads the accounts from [AccountRepository], stores them as a [PickerAccount] list in Glance state,
 * and switches the widget to the account picker page.
 */
class OpenAccountPickerAction : ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        // init runs before getInstance, using the application context so no action-scoped context
        // is held.
        AccountRepository.init(context.applicationContext)
        // Takes the current snapshot of accounts; if none are loaded yet, the picker gets an empty
        // list.
        val pickerAccounts = AccountRepository.getInstance().accounts.value.toPickerAccounts()

        // The list and the page key are written in one update, so the picker page never shows
        // without its list.
        updateAppWidgetState(context, glanceId) { prefs ->
            prefs[QuickTransactionWidget.accountsKey] = AccountListCodec.encode(pickerAccounts)
            prefs[QuickTransactionWidget.pageKey] = "account_picker"
        }

        // Writing state alone does not redraw; update re-renders from the new prefs.
        QuickTransactionWidget().update(context, glanceId)
    }
}
