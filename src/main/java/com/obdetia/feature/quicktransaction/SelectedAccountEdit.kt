/*
 * Writes an account's id and name into widget preferences as the selected account, shaped as a
 * suspend edit block on MutablePreferences.
 */
package com.obdetia.feature.quicktransaction

import androidx.datastore.preferences.core.MutablePreferences
import com.obdetia.core.model.Account

/** Stores the given account as the widget's selected account. */
internal class SelectedAccountEdit(private val account: Account) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Both keys are overwritten on each call, replacing any earlier selection.
        prefs[QuickTransactionWidget.selectedAccountIdKey] = account.id
        prefs[QuickTransactionWidget.selectedAccountNameKey] = account.name
    }
}
