/*
 * Boots the real application and MainActivity under Robolectric with native graphics, so one test
 * covers both the composed UI and pixel drawing.
 */
package com.daldalix.everyproxy

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import testsupport.AppGraph
import testsupport.shown
import java.io.File

/**
 * The start: EveryProxyApplication and MainActivity as Android starts them; the home screen shows
 * its three cards and the ad slot, and a screenshot of it is saved to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * An empty rule, because ActivityScenario launches the activity and the rule only finds the
     * Compose content that activity sets.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theHomeScreenShowsTheThreeCardsAndTheAdSlot() {
        // The service is hosted before launch so it is in place when the activity starts.
        AppGraph.hostEveryProxyService(AppGraph.fresh())
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            for (name in listOf("HTTP Proxy", "SOCKS Proxy", "PAC Server")) {
                compose.onNodeWithText(name).assertIsDisplayed()
            }
            // The ad slot text need not be there at once, so it is polled for up to 5000 ms.
            compose.waitUntil(5000) { compose.shown("Go ad-free") }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The NATIVE graphics mode is what makes draw() fill the bitmap with real pixels.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The path is relative to the test's working directory.
                File("target").mkdirs()
                File("target/home-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }
}
