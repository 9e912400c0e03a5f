/*
 * Wraps the proxy edit form in a full-width Card. Every argument is passed through unchanged to
 * ProxyEditColumnContent, and the form it builds is emitted inside the card.
 */
package app.proxy.ui

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.shared.ProxyConfig
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ProxyEditDialogContent(
  proxy: ProxyConfig,
  hosts: MutableState<List<String>>,
  editState: MutableState<ProxyFormState>,
  networkBridgeInstalled: Boolean,
  context: Context,
  onDismiss: () -> Unit,
  scope: CoroutineScope,
  snackbarState: SnackbarHostState,
  testSuccessMessage: String,
  onSave: (proxy: ProxyConfig) -> Unit
) {
  Card(modifier = Modifier.fillMaxWidth()) {
    // The object built here is called with the Card's content receiver (this), so the form's
    // children are laid out inside the card.
    ProxyEditColumnContent(proxy, hosts, editState, networkBridgeInstalled, context, onDismiss, scope, snackbarState, testSuccessMessage, onSave)
      .invoke(this)
  }
}
