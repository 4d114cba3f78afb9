package com.obdetia.feature.quicktransaction

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import com.obdetia.core.database.EvergreenDatabase
import com.obdetia.core.database.TransactionRepository
import java.time.LocalDate
import kotlinx.coroutines.flow.first

/**
 * Glance action that writes a pending transaction to the database.
 *
 * Reads the widget's Preferences DataStore state to get the amount,
 * selected subcategory, selected account and transaction type.
 *
 * After saving, it resets all widget-side state back to defaults.
 */
class AddTransactionAction : ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        // Read current widget state directly from the Glance preferences store
        val prefs = getAppWidgetState(
            context = context,
            definition = PreferencesGlanceStateDefinition,
            glanceId = glanceId,
        )

        val amountText = prefs[QuickTransactionWidget.amountTextKey] ?: ""
        val subcategoryId = prefs[QuickTransactionWidget.selectedSubcategoryIdKey]
        val accountId = prefs[QuickTransactionWidget.selectedAccountIdKey]

        // When the state isn't submittable, the action returns before saving or resetting
        // anything, so the entered input stays in the widget.
        if (!isSubmittable(amountText, subcategoryId, accountId)) return

        // isSubmittable doesn't narrow the types, so the ids are re-checked for null here.
        val safeSubcategoryId = subcategoryId ?: return
        val safeAccountId = accountId ?: return
        // A trailing dot left by dot() is dropped first, e.g. "12." parses as 12.0.
        val amount = amountText.removeSuffix(".").toDouble()

        // The repository is initialized from the application context before its instance is read
        // below.
        TransactionRepository.init(context.applicationContext)
        val repository = TransactionRepository.getInstance()
        val today = LocalDate.now()
        val isIncome = prefs[QuickTransactionWidget.isIncomeKey] ?: false

        // Saving comes before the reset, so if it throws, the entered state is kept.
        repository.addTransaction(
            amount = amount,
            subcategoryId = safeSubcategoryId,
            date = today,
            isIncome = isIncome,
            accountId = safeAccountId,
        )

        // The account the selection resets to, read from the DAO's first answer, as a repository
        // snapshot may not have loaded yet in a new process.
        val defaultAccount = EvergreenDatabase.getInstance(context.applicationContext).accountDao()
            .observeActiveAccounts().first().firstOrNull { it.isDefault }

        // Reset all widget-side state after save.
        updateAppWidgetState(context, glanceId) { p ->
            p[QuickTransactionWidget.amountTextKey]            = ""
            p.remove(QuickTransactionWidget.selectedSubcategoryIdKey)
            p.remove(QuickTransactionWidget.selectedSubcategoryNameKey)
            // Without a default account, the selection is cleared instead of staying on the
            // account just used.
            if (defaultAccount != null) {
                p[QuickTransactionWidget.selectedAccountIdKey]   = defaultAccount.id
                p[QuickTransactionWidget.selectedAccountNameKey] = defaultAccount.name
            } else {
                p.remove(QuickTransactionWidget.selectedAccountIdKey)
                p.remove(QuickTransactionWidget.selectedAccountNameKey)
            }
            p[QuickTransactionWidget.isIncomeKey]              = false
        }

        // Runs after the state write, so the redraw shows the reset values.
        QuickTransactionWidget().update(context, glanceId)
    }
}
