/*
 * Shows a subscription dialog that cannot be dismissed, driven by two flows taken from the
 * application object. Billing subscriptions switch its state between DISCONNECTED and READY, and a
 * non-empty premium message moves it to SUBSCRIBED. Both collectors run while the dialog stays
 * composed. SubscribeCardContent draws the card from that shared state and is handed onClose. A
 * separate thank-you dialog offers only an OK button that calls onClose.
 */
package app.proxy.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.daldalix.everyproxy.EveryProxyApplication
import com.daldalix.everyproxy.MainActivity
import com.daldalix.everyproxy.R

@Composable
fun SubscribeDialog(onClose: () -> Unit) {
  val context = LocalContext.current
  // The cast throws ClassCastException unless the application object is an EveryProxyApplication.
  val billingClientLifecycle = (context.applicationContext as EveryProxyApplication).billingClientLifecycle
  val subscriptionRepository = (context.applicationContext as EveryProxyApplication).subscriptionRepository

  // The cast throws unless the hosting activity is a MainActivity.
  val activity = LocalActivity.current as MainActivity
  // remember keeps this state across recompositions. It stays DISCONNECTED until one of the flows
  // below emits.
  val subscriptionState = remember { mutableStateOf(DialogState.DISCONNECTED) }

  // Keyed on Unit, so the collector starts once on first composition and is cancelled when the
  // dialog leaves composition.
  LaunchedEffect(Unit) {
    // Each emission overwrites the state, including a SUBSCRIBED set by the other collector, so
    // whichever flow emits last decides what is shown.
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

  // The empty onDismissRequest makes back presses and outside taps do nothing. Closing is left to
  // onClose.
  Dialog(
    onDismissRequest = {}
  ) {
    // SubscribeCardContent receives the MutableState itself rather than its current value,
    // together with the activity it needs.
    SubscribeCardContent(billingClientLifecycle, subscriptionState, onClose, activity, subscriptionRepository, context).invoke()
  }
}

@Composable
fun SubscribeThankYouDialog(onClose: () -> Unit) {
    // Also non-dismissable: the OK button, which calls onClose, is the only way out.
    Dialog(onDismissRequest = {}) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = Color.White,
            modifier = Modifier.padding(24.dp)
        ) {
            Column(
                modifier = Modifier
                    .padding(24.dp)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.thanks_title),
                    style = MaterialTheme.typography.headlineSmall.copy(color = Color.Black, fontWeight = FontWeight.Bold)
                )
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = stringResource(R.string.thanks_body),
                    color = Color.Black,
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(20.dp))
                Button(
                    onClick = onClose,
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colorResource(R.color.your_accent_color),
                        contentColor = Color.White
                    )
                ) {
                    Text("OK")
                }
            }
        }
    }
}
