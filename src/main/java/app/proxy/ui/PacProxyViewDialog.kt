/*
 * Shows a PAC proxy's details in a dialog whose two host lists start empty and are filled after it
 * appears. A launched effect runs the mode 0 setup, which loads both remembered snapshot lists on
 * an IO coroutine and logs a screen view. The content recomposes as entries arrive.
 */
package app.proxy.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import app.ui.shared.ProxyConfig
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Dialog for a PAC proxy showing its two host lists.
 * Rendering is delegated to [ProxyDialogContent].
 */
@Composable
fun PacProxyViewDialog(
    proxy: ProxyConfig,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    val ipv4Addresses = remember { mutableStateListOf<String>() }
    val ipv6Addresses = remember { mutableStateListOf<String>() }

    LaunchedEffect(context) {
        ProxyDialogLaunchEffect(0, scope, firebaseAnalytics, ipv4Addresses = ipv4Addresses, ipv6Addresses = ipv6Addresses).run()
    }

    // onDismissRequest does nothing, so back presses and outside taps leave the dialog open.
    Dialog(
        onDismissRequest = {},
    ) {
        ProxyDialogContent(
            proxy = proxy,
            ipv4Addresses = ipv4Addresses,
            ipv6Addresses = ipv6Addresses,
            onClose = onClose,
        )
    }
}
