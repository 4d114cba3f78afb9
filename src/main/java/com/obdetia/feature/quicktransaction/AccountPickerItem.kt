/*
 * Renders one row of the widget's account picker as a full-width, tappable column that shows the
 * account name above its type label. Tapping the row runs SelectAccountAction and passes the
 * account's id and name as action parameters, so the callback gets the selection directly from the
 * click.
 */
package com.obdetia.feature.quicktransaction

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.lazy.LazyItemScope
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

/**
 * The index passed to invoke must lie within items, since items[index] throws
 * IndexOutOfBoundsException otherwise.
 */
internal class AccountPickerItem(private val items: List<PickerAccount>) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val account = items[index]
        // fillMaxWidth and clickable sit on the column, so the whole row width, covering both text
        // lines, forms one tap target.
        Column(
            modifier = GlanceModifier
                .fillMaxWidth()
                .clickable(
                    actionRunCallback<SelectAccountAction>(
                        actionParametersOf(
                            SelectAccountAction.accountIdKey to account.id,
                            SelectAccountAction.accountNameKey to account.name,
                        )
                    )
                )
                .padding(top = 10.dp, bottom = 10.dp),
        ) {
            // maxLines = 1 keeps a long account name from wrapping onto extra lines.
            Text(
                text = account.name,
                style = TextStyle(color = GlanceTheme.colors.onSurface, fontSize = 14.sp),
                maxLines = 1,
            )
            Text(
                text = account.typeLabel,
                style = TextStyle(color = GlanceTheme.colors.onSurfaceVariant, fontSize = 12.sp),
                maxLines = 1,
            )
        }
    }
}
