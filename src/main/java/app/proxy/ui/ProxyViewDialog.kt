/*
 * Shows a proxy's live details in a modal dialog. It binds to the proxy service, polls metrics
 * into shared traffic state once a service is available, and passes that traffic and the two
 * address lists to the dialog's content.
 */
package app.proxy.ui

import android.app.Service

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog

import app.ui.shared.ProxyConfig
import com.google.firebase.analytics.FirebaseAnalytics
import com.daldalix.everyproxy.service.EveryProxyService

@Composable
fun ProxyViewDialog(
    proxy: ProxyConfig,
    onClose: () -> Unit,
) {
    val context            = LocalContext.current
    val coroutine          = rememberCoroutineScope()
    val firebaseAnalytics  = FirebaseAnalytics.getInstance(context)
    val appContext         = context.applicationContext
    // Both are remembered per application context, so recompositions reuse one connection, which
    // is handed this service holder.
    val service            = remember(appContext) { mutableStateOf<Service?>(null) }
    val serviceConnection  = remember(appContext) {
        ProxyServiceConnection(service)
    }
    LaunchedEffect(appContext) {
        proxyServiceBinder(appContext, serviceConnection)
    }
    // Unbound when the dialog closes; the home screen's cards keep their own binding.
    DisposableEffect(appContext) {
        onDispose { appContext.unbindService(serviceConnection) }
    }
    // This is null until the connection stores a service, and the cast throws if a different
    // Service type is stored.
    val everyProxyService  = service.value as EveryProxyService?
    val traffic            = remember { mutableStateOf(TrafficStats()) }
    val ipv4Addresses      = remember {
        mutableStateListOf<String>()
    }
    val ipv6Addresses      = remember {
        mutableStateListOf<String>()
    }
    // Keyed on the service, so polling restarts with the bound service once it arrives, and the
    // previous run is cancelled.
    LaunchedEffect(everyProxyService) {
        ProxyMetricsPoller(everyProxyService, proxy, traffic).run()
    }
    LaunchedEffect(context) {
        // The scope from rememberCoroutineScope is cancelled when the dialog leaves composition.
        ProxyDialogLaunchEffect(1, coroutine, firebaseAnalytics, ipv4Addresses = ipv4Addresses, ipv6Addresses = ipv6Addresses).run()
    }
    // Dismiss requests are ignored
    Dialog(onDismissRequest = {}) {
        DialogButtonLambdas(
            proxy,
            ipv4Addresses,
            ipv6Addresses,
            traffic,
            onClose,
        )
    }
}
