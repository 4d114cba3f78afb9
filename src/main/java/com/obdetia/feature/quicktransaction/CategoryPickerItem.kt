/*
 * Renders one subcategory entry in the widget's category picker as a single tappable line of text.
 * Tapping it runs SelectSubcategoryAction with the subcategory's id and name as action parameters.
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
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal class CategoryPickerItem(private val items: List<PickerSubcategory>) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The 20.dp start padding indents this entry, while account rows get only vertical
        // padding. The modifier is on the Text itself, so the full-width line is the tap target.
        Text(
            text = item.name,
            style = TextStyle(color = GlanceTheme.colors.onSurface, fontSize = 14.sp),
            modifier = GlanceModifier
                .fillMaxWidth()
                .clickable(
                    actionRunCallback<SelectSubcategoryAction>(
                        actionParametersOf(
                            SelectSubcategoryAction.subcategoryIdKey to item.id,
                            SelectSubcategoryAction.subcategoryNameKey to item.name,
                        )
                    )
                )
                .padding(start = 20.dp, top = 10.dp, bottom = 10.dp),
            maxLines = 1,
        )
    }
}
