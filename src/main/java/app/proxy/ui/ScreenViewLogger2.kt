/*
 * Logs a Firebase Analytics screen_view event whose screen class is chosen by an integer variant;
 * each log() call builds a one-parameter bundle and sends it.
 */
package app.proxy.ui

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ParametersBuilder

internal class ScreenViewLogger2 (
    private val variant: Int,
    private val analytics: FirebaseAnalytics,
) {
    fun log() {
        // Only 0 selects the error dialog name; any other value, negative ones included, logs the
        // home screen.
        when (variant) {
            0 -> {
                val params = ParametersBuilder().apply { param(FirebaseAnalytics.Param.SCREEN_CLASS, "ErrorDialog") }.bundle
                analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
            }

            else -> {
                val params = ParametersBuilder().apply { param(FirebaseAnalytics.Param.SCREEN_CLASS, "HomeScreen") }.bundle
                analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
            }
        }
    }
}
