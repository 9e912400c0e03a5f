/*
 * Composes one outlined card for a saved proxy and connects it to the proxy service. For each
 * application context it creates a nullable service holder and a connection over it, then starts
 * binding; the bound service is read back on every recomposition and passed down. User-facing
 * texts are resolved while composing and passed, with the callbacks and a remembered
 * ProxyViewFlags state, to ProxyContentLambda, which draws the content. A status poll runs again
 * whenever the service value changes.
 */
package app.proxy.ui

import android.app.Service
import android.content.Context
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.billing.ConnectionRetryLambda
import app.ui.shared.ProxyConfig
import com.daldalix.everyproxy.R
import com.daldalix.everyproxy.service.EveryProxyService

@Composable
fun ProxyCard(
    proxy: ProxyConfig,
    onEdit: (ProxyConfig) -> Unit,
    onView: (ProxyConfig) -> Unit,
    onNetworkBridgeError: (Throwable) -> Unit,
    onProxyError: (Throwable) -> Unit,
    snackbarHostState: androidx.compose.material3.SnackbarHostState,
) {
    val context: Context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val appContext = LocalContext.current.applicationContext
    // Keyed on the application context, so the holder and its connection survive recompositions
    // and are recreated only if that context changes.
    val serviceState: MutableState<Service?> = remember(appContext) { mutableStateOf(null) }
    val serviceConnection = remember(appContext) {
        ProxyServiceConnection2(serviceState)
    }
    // Runs the binding once per application context; while serviceState still holds null, service
    // below is null too.
    LaunchedEffect(appContext) { proxyServiceBinder(appContext, serviceConnection) }
    val service = serviceState.value as EveryProxyService?
    val proxyViewFlags = remember { mutableStateOf(ProxyViewFlags()) }
    val port = proxy.port
    val name = proxy.details.name
    val ipNotAvailableText = stringResource(
        R.string.proxy_card_ip_address_not_available,
        proxy.ipAddress
    )
    val portNotAvailableText = stringResource(R.string.proxy_card_port_not_available, port)
    val credentialsNotAvailableText = stringResource(R.string.proxy_card_authentication_credentials)
    val networkBridgeNotAvailable =
        stringResource(R.string.proxy_card_network_bridge_not_available)
    val install = stringResource(R.string.install)
    val proxyAlreadyRunningText = stringResource(
        R.string.proxy_card_proxy_already_running,
        name,
        proxy.ipAddress + ":" + port
    )
    val proxyStartedText = stringResource(R.string.proxy_card_proxy_started, name)
    val proxyStoppedText = stringResource(R.string.proxy_card_proxy_stopped, name)
    // Keyed on service, so the poll is cancelled and restarted when the bound service changes,
    // including the first change from null.
    LaunchedEffect(service) { ConnectionRetryLambda().pollProxyStatus(service, proxy, proxyViewFlags) }
    OutlinedCard(
        modifier = Modifier
            .padding(start = 8.dp, top = 16.dp, end = 8.dp)
            .height(IntrinsicSize.Min)
            .fillMaxWidth(),
        content = { ProxyContentLambda(
            proxy,
            onEdit,
            onView,
            coroutineScope,
            snackbarHostState,
            ipNotAvailableText,
            portNotAvailableText,
            credentialsNotAvailableText,
            context,
            networkBridgeNotAvailable,
            install,
            service,
            proxyAlreadyRunningText,
            proxyStartedText,
            onProxyError,
            onNetworkBridgeError,
            proxyStoppedText,
            proxyViewFlags
        ).invoke(this, currentComposer, 0) }
    )
}
