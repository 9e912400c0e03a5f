/*
 * Shows the message as a short snackbar with no action label or dismiss action, but only when
 * showSnackbar is true. Otherwise invoke returns at once; when shown, it suspends until the
 * snackbar goes away.
 */
package app.proxy.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

class SnackbarShowAction(
    val showSnackbar: Boolean,
    val hostState: SnackbarHostState,
    val message: String,
) {
    suspend operator fun invoke() {
        if (showSnackbar) {
            hostState.showSnackbar(
                message,
                null,
                false,
                SnackbarDuration.Short
            )
        }
    }
}
