/*
 * Gives disabled or placeholder buttons an action callback that does nothing, so they can still be
 * wired through actionRunCallback.
 */
package com.obdetia.feature.quicktransaction

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

/** No-op for disabled / placeholder buttons. */
internal class PlaceholderAction : ActionCallback {
    /**
     * Ignores its arguments and returns Unit at once.
     */
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) = Unit
}
