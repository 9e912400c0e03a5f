/*
 * Logs a Firebase SCREEN_VIEW event for one of two dialogs. In parallel, it starts a coroutine on
 * the IO dispatcher that receives the caller's list state. The event is logged straight away,
 * without waiting for that coroutine.
 */
package app.proxy.ui

import androidx.compose.runtime.MutableState
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ParametersBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScreenViewLogger(
    val kind: Int,
    val scope: CoroutineScope,
    val analytics: FirebaseAnalytics,
    val state: MutableState<List<Any>>,
) {
    fun invoke() {
        scope.launch(Dispatchers.IO) {
            @Suppress("UNCHECKED_CAST")
            StateUpdateCoroutine(
                kind,
                state as MutableState<Any?>
            ).run()
        }
        val bundle = ParametersBuilder()
        // Kind 0 reports AllIPAddressesDialog, and every other value, such as 1, reports
        // ProxyEditDialog.
        val screenClass = if (kind == 0) {
            "AllIPAddressesDialog"
        } else "ProxyEditDialog"
        bundle.param(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle.bundle)
    }
}
