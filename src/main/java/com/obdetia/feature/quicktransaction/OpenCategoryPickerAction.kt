package com.obdetia.feature.quicktransaction

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState
import com.obdetia.core.database.CategoryRepository
import kotlinx.coroutines.flow.first

/**
 * Loads the categories from [CategoryRepository], stores them as a [PickerCategory] tree in Glance state,
 * and switches the widget to the category picker page.
 */
class OpenCategoryPickerAction : ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        // init runs before getInstance, using the application context so no action-scoped context
        // is held.
        CategoryRepository.init(context.applicationContext)
        // Waits for the loaded tree, which always holds the system category (an empty list is the
        // value before Room's first answer), and flattens nothing: the picker receives the root
        // nodes of the tree.
        val roots = CategoryRepository.getInstance().categories.first { it.isNotEmpty() }
            .toPickerTree()

        // The tree and the page key are written in one update, so the picker page never shows
        // without its data.
        updateAppWidgetState(context, glanceId) { prefs ->
            prefs[QuickTransactionWidget.categoriesTreeKey] = CategoryTreeCodec.encode(roots)
            prefs[QuickTransactionWidget.pageKey] = QuickTransactionWidget.PageCategoryPicker
        }

        // Writing state alone does not redraw; update re-renders from the new prefs.
        QuickTransactionWidget().update(context, glanceId)
    }
}
