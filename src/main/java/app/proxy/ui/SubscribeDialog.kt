package app.proxy.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import com.daldalix.everyproxy.EveryProxyApplication
import com.daldalix.everyproxy.MainActivity

@Composable
fun SubscribeDialog(onClose: () -> Unit) {
  val context = LocalContext.current
  // Both casts require this dialog to run inside EveryProxyApplication and MainActivity, or they
  // throw.
  val billingClientLifecycle = (context.applicationContext as EveryProxyApplication).billingClientLifecycle
  val subscriptionRepository = (context.applicationContext as EveryProxyApplication).subscriptionRepository

  val activity = LocalActivity.current as MainActivity
  val subscriptionState = remember { mutableStateOf(DialogState.DISCONNECTED) }

  // Each effect starts once per composition. An empty subscription list resets the state to
  // DISCONNECTED.
  LaunchedEffect(Unit) {
    billingClientLifecycle.subscriptions.collect { subscriptions ->
      if (subscriptions.isNullOrEmpty()) {
        subscriptionState.value = DialogState.DISCONNECTED
      } else {
        subscriptionState.value = DialogState.READY
      }
    }
  }

  LaunchedEffect(Unit) {
    // A non-empty premium message can only set SUBSCRIBED, never clear it.
    subscriptionRepository.premiumMessage.collect { message ->
      if (!message.isNullOrEmpty()) {
        subscriptionState.value = DialogState.SUBSCRIBED
      }
    }
  }

  Dialog(
    onDismissRequest = {}
  ) {
    SubscribeCardContent(billingClientLifecycle, subscriptionState, onClose, activity, subscriptionRepository, context).invoke()
  }
}
