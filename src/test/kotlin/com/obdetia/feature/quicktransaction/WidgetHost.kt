package com.obdetia.feature.quicktransaction

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.datastore.preferences.core.Preferences
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.work.testing.WorkManagerTestInitHelper
import com.obdetia.TestApp
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The home screen's part, as Robolectric plays it: places the quick-transaction widget, sends the
 * update that QuickTransactionWidgetReceiver answers, and reads and taps what it renders.
 */
class WidgetHost(private val widthDp: Int = 320, private val heightDp: Int = 420) {
    private val context = TestApp.context
    private val manager = AppWidgetManager.getInstance(context)
    private val provider = ComponentName(context, QuickTransactionWidgetReceiver::class.java)
    /** A new id for each widget placed, so that none starts from another's Glance state. */
    val id = nextId++

    fun place(): WidgetHost {
        // Android starts the manifest's startup provider, which initialises WorkManager (Glance
        // runs its sessions there); Robolectric starts no provider.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val shadow = shadowOf(manager)
        shadow.addInstalledProvider(
            AppWidgetProviderInfo().apply {
                provider = this@WidgetHost.provider
                initialLayout = androidx.glance.appwidget.R.layout.glance_default_loading_layout
            },
        )
        shadow.setAllowedToBindAppWidgets(true)
        manager.bindAppWidgetIdIfAllowed(id, provider)
        manager.updateAppWidgetOptions(
            id,
            Bundle().apply {
                putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp)
                putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, widthDp)
                putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp)
                putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heightDp)
            },
        )
        context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)),
        )
        return awaitText("Save")
    }

    private val view: View? get() = shadowOf(manager).getViewFor(id)

    /** A shown view with the text or description it shows, and the list row that holds it, if any. */
    private class Shown(val view: View, val label: String?, val list: AdapterView<*>?, val position: Int)

    private fun shown(view: View, list: AdapterView<*>? = null, position: Int = -1): List<Shown> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is AdapterView<*> -> (0 until view.adapter.count).flatMap { shown(view.adapter.getView(it, null, view), view, it) }
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it), list, position) }
        else -> listOf(Shown(view, (view as? TextView)?.text?.toString() ?: view.contentDescription?.toString(), list, position))
    }

    /** Every text shown, in layout order. */
    fun texts(): List<String> = view?.let { root -> shown(root).mapNotNull { (it.view as? TextView)?.text?.toString() } }.orEmpty()

    /** Runs the main looper until [predicate] holds for the rendered texts. */
    fun await(predicate: (List<String>) -> Boolean): WidgetHost {
        val deadline = System.currentTimeMillis() + 10_000
        while (!predicate(texts())) {
            check(System.currentTimeMillis() < deadline) { "widget shows ${texts()}" }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
        return this
    }

    fun awaitText(text: String) = await { text in it }

    /** The clickable view that a tap on [label] (a text or an icon's description) reaches, if any. */
    private fun tapTarget(label: String): View? {
        await { shown(view!!).any { it.label == label } }
        val target = shown(view!!).first { it.label == label }
        var clickable: View? = target.view
        val list = target.list
        if (list != null) {
            // A row finds its action through the list that holds it, so it is laid out in the list.
            list.setSelection(target.position)
            layout()
            val row = (0 until list.childCount).map(list::getChildAt).first { list.getPositionForView(it) == target.position }
            clickable = shown(row).first { it.label == label }.view
        }
        while (clickable != null && !clickable.hasOnClickListeners()) clickable = clickable.parent as? View
        return clickable
    }

    fun isClickable(label: String) = tapTarget(label) != null

    /**
     * Taps [label] as the launcher would. A tap in a list starts Glance's trampoline activity,
     * which Android would then launch, and it hands the action on.
     */
    fun click(label: String): WidgetHost {
        checkNotNull(tapTarget(label)) { "$label is not clickable" }.performClick()
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { intent ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        return this
    }

    /** The widget's own Glance state. */
    fun state(): Preferences = runBlocking {
        getAppWidgetState(context, PreferencesGlanceStateDefinition, GlanceAppWidgetManager(context).getGlanceIdBy(id))
    }

    /** Lays the widget out at its size, as the home screen does. */
    private fun layout(): View {
        val density = context.resources.displayMetrics.density
        val root = view!!
        root.measure(
            View.MeasureSpec.makeMeasureSpec((widthDp * density).toInt(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec((heightDp * density).toInt(), View.MeasureSpec.EXACTLY),
        )
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        return root
    }

    /** Draws the widget as the home screen shows it. */
    fun saveImage(file: File) {
        val root = layout()
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private companion object {
        var nextId = 1
    }
}
