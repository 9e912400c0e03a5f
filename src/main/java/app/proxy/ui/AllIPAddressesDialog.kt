/*
 * Shows a dialog whose content reads a remembered list state that starts empty. When the dialog
 * enters composition, an effect logs a screen view and starts background work that is given that
 * same state.
 */
package app.proxy.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import com.google.firebase.analytics.FirebaseAnalytics

@Composable
fun AllIPAddressesDialog(
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val analytics = FirebaseAnalytics.getInstance(context)
    val ipAddresses = remember { mutableStateOf(listOf<Any>()) }
    // The effect is keyed on context, so it runs once when the dialog enters composition and again
    // only if the context changes.
    LaunchedEffect(context) {
        ScreenViewLogger(
            kind = 0,
            scope = scope,
            analytics = analytics,
            state = ipAddresses,
        ).invoke()
    }
    // The empty dismiss handler ignores back presses and outside taps, so closing is left to
    // onClose, which is handed to the content.
    Dialog(onDismissRequest = { }) {
        AllIPAddressesContent(
            ipAddresses = ipAddresses,
            onClose = onClose,
        )
    }
}
