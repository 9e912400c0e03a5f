/*
 * Click callback that shows a short snackbar with message after first adjusting the view flags: a
 * nonzero variant resets them, while zero switches them to the started state.
 */
package app.proxy.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SnackbarClickHandler(
    private val coroutineScope: CoroutineScope,
    private val flags: MutableState<ProxyViewFlags>,
    private val snackbarHost: SnackbarHostState,
    private val message: String,
    private val variant: Int
) : () -> Unit {
    override fun invoke() {
        if (variant != 0) {
            flags.value.reset()
            // showSnackbar suspends until the snackbar is dismissed, so it runs in a launched
            // coroutine and the click handler returns at once.
            coroutineScope.launch {
                snackbarHost.showSnackbar(message, duration = SnackbarDuration.Short)
            }
            return
        }
        // Zero variant marks the proxy started instead of resetting, then shows the message.
        val state = flags.value
        state.viewEnabled.value = true
        state.switchChecked.value = true
        state.switchEnabled.value = false
        state.editEnabled.value = true
        coroutineScope.launch {
            snackbarHost.showSnackbar(message, duration = SnackbarDuration.Short)
        }
    }
}
