package app.proxy.ui

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.runtime.Composer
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
    private val showSubscriptionDialog: MutableState<Boolean>,
    private val onDismiss: () -> Unit,
    private val activity: MainActivity,
    private val viewModel: ProxyStateHolder,
    private val context: Context
) : (Composer, Int) -> Unit {
    /**
     * Wraps SubscribeDialogContent in a full-width Card and passes every constructor argument
     * through unchanged, so the dialog shares the caller's showSubscriptionDialog state.
     */
    override fun invoke(composer: Composer, int: Int) {
        // shared host Card to display the subscription dialog content
        Card(
            modifier = Modifier.fillMaxWidth()
        ) {
            SubscribeDialogContent(
                state = state,
                showSubscriptionDialog = showSubscriptionDialog,
                onDismiss = onDismiss,
                activity = activity,
                viewModel = viewModel,
                context =  context
            )
        }
    }
}
