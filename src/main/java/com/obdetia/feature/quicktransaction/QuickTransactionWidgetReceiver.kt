/*
 * Connects QuickTransactionWidget to the Android app widget system through a Glance receiver.
 */
package com.obdetia.feature.quicktransaction

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/** App widget receiver that hosts [QuickTransactionWidget]. */
class QuickTransactionWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = QuickTransactionWidget()
}
