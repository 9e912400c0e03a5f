/*
 * Wraps the subscription dialog content in a full-width Material 3 Card. Each call builds a new
 * SubscribeDialogContent from the stored billing lifecycle, dialog state, dismiss callback,
 * activity, state holder and context. It then invokes that content with the Card's ColumnScope as
 * receiver.
 */
package app.proxy.ui

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.billing.BillingClientLifecycle
import app.billing.subscription.ProxyStateHolder
import com.daldalix.everyproxy.MainActivity

/**
 * Shared host Card to display the subscription dialog content.
 */
class SubscribeCardContent(
    private val state: BillingClientLifecycle,
    private val showSubscriptionDialog: MutableState<DialogState>,
    private val onDismiss: () -> Unit,
    private val activity: MainActivity,
    private val viewModel: ProxyStateHolder,
    private val context: Context
) {
    /**
     * A composable operator, so callers render it by calling the instance like a function inside a
     * composition.
     */
    @Composable
    operator fun invoke() {
        // shared host Card to display the subscription dialog content
        Card(
            modifier = Modifier.fillMaxWidth()
        ) {
            SubscribeDialogContent(
                model = state,
                dialogState = showSubscriptionDialog,
                onDismiss = onDismiss,
                activity = activity,
                purchases = viewModel,
                context =  context
            ).invoke(this)
        }
    }
}
