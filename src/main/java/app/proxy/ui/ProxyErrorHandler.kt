/*
 * Decides what a card's proxy toggle does and carries it out in a coroutine. When isProxyRunning
 * is false it asks the service to stop the proxy; otherwise it checks the configuration in a fixed
 * order and, on the first failure, resets the shared view flags and shows a snackbar without
 * calling the service. Only when every check passes does it ask the service to start the proxy,
 * passing snackbar handlers and error callbacks that all share the same flags state.
 */
package app.proxy.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import app.services.NetworkUtils
import app.ui.shared.ProxyConfig
import app.util.ProxyHelper
import com.daldalix.everyproxy.service.EveryProxyService
import kotlinx.coroutines.CoroutineScope

internal class ProxyErrorHandler(
    private val isProxyRunning: Boolean,
    private val proxy: ProxyConfig,
    private val snackbarHostState: androidx.compose.material3.SnackbarHostState,
    private val ipNotAvailableText: String,
    private val portNotAvailableText: String,
    private val credentialsNotAvailableText: String,
    private val context: Context,
    private val networkBridgeNotAvailable: String,
    private val install: String,
    private val service: EveryProxyService?,
    private val proxyViewFlags: MutableState<ProxyViewFlags>,
    private val coroutineScope: CoroutineScope,
    private val proxyAlreadyRunningText: String,
    private val proxyStartedText: String,
    private val onProxyError: (Throwable) -> Unit,
    private val onNetworkBridgeError: (Throwable) -> Unit,
    private val proxyStoppedText: String,
) {
    /**
     * Suspends as long as a shown snackbar stays up, since showSnackbar returns only on dismissal
     * or action. service must be non-null on the stop and start paths, where !! throws
     * NullPointerException otherwise; the check paths never touch it.
     */
    suspend fun run() {
        if (!isProxyRunning) {
            service!!.stopProxy(
                proxy,
                SnackbarClickHandler(coroutineScope, proxyViewFlags, snackbarHostState, proxyStoppedText, 1)
            )
        } else {
            if (!NetworkUtils.isLocalAddress(proxy.ipAddress)) {
                // Flags are reset before the snackbar so the reset is not held back while the
                // message is shown.
                proxyViewFlags.value.reset()
                snackbarHostState.showSnackbar(ipNotAvailableText)
            } else if (!NetworkUtils.isPortAvailable(proxy.port)) {
                proxyViewFlags.value.reset()
                snackbarHostState.showSnackbar(portNotAvailableText)
            } else if (proxy.basicAuthenticationEnabled == true && (
                        proxy.credentials?.username.isNullOrEmpty() || proxy.credentials?.password.isNullOrEmpty()
                        )
            ) {
                // Null flags count as disabled and null credentials as missing: with auth enabled,
                // username "admin" and an empty password end up here.
                proxyViewFlags.value.reset()
                snackbarHostState.showSnackbar(credentialsNotAvailableText)
            } else if (proxy.networkBridgeEnabled == true && !ProxyHelper.isBridgeInstalled(context)) {
                // Only the bridge case offers an action; if the user taps install, the parsed URI
                // is opened with ACTION_VIEW from the given context.
                proxyViewFlags.value.reset()
                val result =
                    snackbarHostState.showSnackbar(networkBridgeNotAvailable, install, duration = SnackbarDuration.Short)
                if (result == SnackbarResult.ActionPerformed)
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.daldalix.everyproxybridge")
                        )
                    )
            } else {
                service!!.startProxy(
                    proxy,
                    SnackbarClickHandler(
                        coroutineScope,
                        proxyViewFlags,
                        snackbarHostState,
                        proxyAlreadyRunningText,
                        7
                    ),
                    SnackbarClickHandler(
                        coroutineScope,
                        proxyViewFlags,
                        snackbarHostState,
                        proxyStartedText,
                        0
                    ),
                    ProxyCallback(0, proxyViewFlags, onProxyError),
                    ProxyCallback(1, proxyViewFlags, onNetworkBridgeError)
                )
            }
        }
    }
}
