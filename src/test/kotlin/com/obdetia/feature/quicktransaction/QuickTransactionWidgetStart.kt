package com.obdetia.feature.quicktransaction

import com.obdetia.TestApp
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the widget as its home screen would (README): places it, lets it render, saves
 * target/quick-transaction-widget.png and prints its texts. Not a test; run it by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
class QuickTransactionWidgetStart {
    @Test
    fun start() {
        TestApp.start()
        val host = WidgetHost().place()
        host.saveImage(File("target/quick-transaction-widget.png"))
        println(host.texts().joinToString("\n"))
    }
}
