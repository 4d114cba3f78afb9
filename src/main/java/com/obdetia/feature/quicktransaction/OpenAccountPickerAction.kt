package com.obdetia.feature.quicktransaction

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState
import com.obdetia.core.database.EvergreenDatabase
import com.obdetia.core.database.toModel
import kotlinx.coroutines.flow.first

/**
 * Loads the accounts from the database, stores them as a [PickerAccount] list in Glance state,
 * and switches the widget to the account picker page.
 */
class OpenAccountPickerAction : ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        // The DAO's first answer, not a repository snapshot that may not have loaded yet in a new
        // process; the application context is used so no action-scoped context is held.
        val pickerAccounts = EvergreenDatabase.getInstance(context.applicationContext).accountDao()
            .observeActiveAccounts().first().map { it.toModel() }.toPickerAccounts()

        // The list and the page key are written in one update, so the picker page never shows
        // without its list.
        updateAppWidgetState(context, glanceId) { prefs ->
            prefs[QuickTransactionWidget.accountsKey] = AccountListCodec.encode(pickerAccounts)
            prefs[QuickTransactionWidget.pageKey] = QuickTransactionWidget.PageAccountPicker
        }

        // Writing state alone does not redraw; update re-renders from the new prefs.
        QuickTransactionWidget().update(context, glanceId)
    }
}
