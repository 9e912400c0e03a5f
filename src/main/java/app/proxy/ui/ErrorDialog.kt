/*
 * Shows a modal error dialog whose content gets the title, message, close callback and context,
 * and records an analytics screen-view event when the dialog appears.
 */
package app.proxy.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.logEvent

@Composable
fun ErrorDialog(
    errorTitle: String,
    errorMessage: String,
    onClose: () -> Unit,
) {
    val context            = LocalContext.current
    val firebaseAnalytics  = FirebaseAnalytics.getInstance(context)
    // Keyed on the context, so the event is logged when the dialog enters composition and again
    // only if the context changes, not on every recomposition.
    LaunchedEffect(context) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "app.ui.shared.ProxyErrorDialog")
        }
    }
    // Dismiss requests are ignored
    Dialog(onDismissRequest = {}) {
        ErrorDialogContent(
            errorTitle,
            errorMessage,
            onClose,
            context
        )
    }
}
