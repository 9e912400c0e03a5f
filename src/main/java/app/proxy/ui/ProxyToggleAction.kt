/*
 * Handles a proxy card's on/off toggle as a (Boolean) -> Unit callback. It locks the card's
 * switch, edit and view controls on the calling thread. It then hands the requested state, all
 * message texts, both error callbacks, the service and the card state to ProxyErrorHandler on an
 * IO coroutine in the given scope. Nothing here turns the controls back on; that is left to the
 * handler, which receives cardState and scope.
 */
package app.proxy.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import app.ui.shared.ProxyConfig
import com.daldalix.everyproxy.service.EveryProxyService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ProxyToggleAction(
    private val scope: CoroutineScope,
    private val cardState: MutableState<ProxyViewFlags>,
    private val proxy: ProxyConfig,
    private val snackbarHostState: SnackbarHostState,
    private val ipNotAvailableText: String,
    private val portNotAvailableText: String,
    private val credentialsNotAvailableText: String,
    private val context: Context,
    private val networkBridgeNotAvailable: String,
    private val install: String,
    private val service: EveryProxyService?,
    private val proxyAlreadyRunningText: String,
    private val proxyStartedText: String,
    private val onProxyError: (Throwable) -> Unit,
    private val onNetworkBridgeError: (Throwable) -> Unit,
    private val proxyStoppedText: String,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // The switch and the edit and view buttons are disabled before the save starts, and stay
        // so while it runs.
        val st = cardState.value
        st.switchEnabled.value = false
        st.editEnabled.value = false
        st.viewEnabled.value = false
        // The handler runs on the IO dispatcher, so invoke returns at once while the handler's
        // work continues in scope.
        scope.launch(Dispatchers.IO) {
            ProxyErrorHandler(
                enabled,
                proxy,
                snackbarHostState,
                ipNotAvailableText,
                portNotAvailableText,
                credentialsNotAvailableText,
                context,
                networkBridgeNotAvailable,
                install,
                service,
                cardState,
                scope,
                proxyAlreadyRunningText,
                proxyStartedText,
                onProxyError,
                onNetworkBridgeError,
                proxyStoppedText,
            ).run()
        }
    }
}
