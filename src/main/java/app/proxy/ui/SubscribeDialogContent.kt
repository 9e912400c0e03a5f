/*
 * Draws the body of a subscription dialog, and what it shows depends on the shared DialogState.
 * When billing is disconnected it shows a notice. When ready it shows one purchase button per
 * offer of a single subscription product. When subscribed it shows a thank-you with the latest
 * expiry date. The class is built with its billing model, the dialog state, a dismiss callback and
 * its hosts, then called like a function from inside a column. A purchase runs as a coroutine on
 * the activity's lifecycle scope, and the dismiss callback goes with it. In every state, the
 * dialog's buttons end by calling that same callback.
 */
package app.proxy.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import app.billing.BillingClientLifecycle
import app.billing.client.ProductDetails
import com.daldalix.everyproxy.MainActivity
import com.daldalix.everyproxy.R
import kotlinx.coroutines.launch
import app.billing.subscription.ProxyStateHolder
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds everything the dialog body needs. The billing model supplies products and starts
 * purchases, the mutable state picks the branch, and the activity provides a coroutine scope for
 * purchases. The purchase holder supplies known subscriptions and their expiry times, and the
 * context starts the external view.
 */
class SubscribeDialogContent(
    private val model: BillingClientLifecycle,
    private val dialogState: MutableState<DialogState>,
    private val onDismiss: () -> Unit,
    private val activity: MainActivity,
    private val purchases: ProxyStateHolder,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Reading the MutableState's value during composition subscribes this composable to it.
        // When the shared state changes, the body recomposes and switches to the matching branch.
        val dialogState = dialogState.value
        // The column scrolls vertically, so long translated text or several offer buttons can be
        // scrolled to on small screens.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .verticalScroll(rememberScrollState())
        ) {
            Icon(
                painter = painterResource(id = R.drawable.baseline_favorite_24),
                contentDescription = "",
                modifier = Modifier
                    .padding(start = 8.dp, top = 24.dp, end = 8.dp)
                    .fillMaxWidth()
            )
            when (dialogState) {
                DialogState.DISCONNECTED -> {
                    Text(
                        text = stringResource(R.string.subscribe_dialog_title),
                        modifier = Modifier
                            .padding(start = 8.dp, top = 24.dp, end = 8.dp)
                            .fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = stringResource(R.string.subscribe_dialog_disconnected_text),
                        modifier = Modifier
                            .padding(start = 8.dp, top = 16.dp, end = 8.dp)
                            .fillMaxWidth(),
                        textAlign = TextAlign.Center,
                    )
                    Row(
                        modifier = Modifier
                            .padding(start = 8.dp, top = 8.dp, end = 8.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The weighted spacer takes up the free width, which pushes the button to
                        // the end of the row.
                        Spacer(modifier = Modifier.weight(1f))
                        TextButton(onClick = onDismiss) {
                            Text(text = stringResource(android.R.string.ok))
                        }
                    }
                }

                DialogState.READY -> {
                    Text(
                        text = stringResource(R.string.subscribe_dialog_title),
                        modifier = Modifier
                            .padding(start = 8.dp, top = 24.dp, end = 8.dp)
                            .fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = stringResource(R.string.subscribe_dialog_available_to_purchase_text),
                        modifier = Modifier
                            .padding(start = 8.dp, top = 16.dp, end = 8.dp)
                            .fillMaxWidth(),
                        textAlign = TextAlign.Center,
                    )
                    // collectAsState turns the billing model's product stream into Compose state,
                    // so the buttons are rebuilt when the product list changes. filterIsInstance
                    // keeps only ProductDetails entries and drops any other element types.
                    for (product in model.subscriptions.collectAsState().value.filterIsInstance<ProductDetails>()) {
                        // Only the product with this one hard-coded id gets purchase buttons.
                        // Every other product in the list is skipped.
                        if (product.productId != "gs.ep.ads") {
                            continue
                        }
                        // Each offer of the product gets its own button. If offerDetails is null,
                        // no buttons are drawn and only the Cancel row remains. The price shown is
                        // that of the first pricing phase. For example, with phases [trial,
                        // regular], the button would show the trial's formatted price.
                        product.offerDetails?.forEach { offer ->
                            val formattedPrice = offer.pricing
                                .phases[0].formattedPrice
                            Button(onClick = {
                                activity.lifecycleScope.launch {
                                    model.purchase(product, offer, onDismiss)
                                }
                            }, modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(start = 8.dp, top = 16.dp, end = 8.dp)
                                .fillMaxWidth(),
                                content = {
                                    Text(
                                        text = stringResource(
                                            R.string.subscribe_dialog_subscribe_button,
                                            formattedPrice
                                        )
                                    )
                                })
                        }
                    }
                    Row(
                        modifier = Modifier
                            .padding(start = 8.dp, top = 8.dp, end = 8.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // As in the other branches, the spacer pushes Cancel to the end of the
                        // row. Cancel only closes the dialog and starts no billing call.
                        Spacer(modifier = Modifier.weight(1f))
                        TextButton(onClick = onDismiss) {
                            Text(text = stringResource(android.R.string.cancel))
                        }
                    }
                }

                DialogState.SUBSCRIBED -> {
                    Text(
                        text = stringResource(R.string.thank_you),
                        modifier = Modifier
                            .padding(start = 8.dp, top = 24.dp, end = 8.dp)
                            .fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = stringResource(R.string.subscribe_thank_you_text),
                        modifier = Modifier
                            .padding(start = 8.dp, top = 16.dp, end = 8.dp)
                            .fillMaxWidth(),
                        textAlign = TextAlign.Center,
                    )

                    // Reading the current value here takes a snapshot of the known subscriptions,
                    // which feeds the expiry line below.
                    val sub = purchases.subscriptions.value

                    // Subscriptions with no expiry time are dropped first, then the one with the
                    // largest expiry time is chosen. For example, with expiry times 1000, null and
                    // 2000, the entry with 2000 is shown.
                    sub.filter { it.expiryTime != null }.maxBy { it.expiryTime!! }.apply {
                        // The non-null assertion holds because the filter above kept only entries
                        // with an expiry time.
                        val expiryText = this.expiryTime!!.let {
                            // The expiry time is passed to Date(long), so it is read as
                            // milliseconds since the epoch.
                            val expiryDate = Date(it)
                            // The date and time are both formatted at MEDIUM length in the
                            // device's default locale, so the text follows the user's language and
                            // region settings.
                            val dateFormat =
                                DateFormat.getDateTimeInstance(
                                    DateFormat.MEDIUM,
                                    DateFormat.MEDIUM,
                                    Locale.getDefault()
                                )
                            dateFormat.format(expiryDate)
                        }

                        Text(
                            text = stringResource(R.string.subscribe_dialog_expiry, expiryText),
                            modifier = Modifier
                                .padding(start = 8.dp, top = 16.dp, end = 8.dp)
                                .fillMaxWidth(),
                            textAlign = TextAlign.Center,
                        )

                    }
                    Row(
                        modifier = Modifier
                            .padding(start = 8.dp, top = 8.dp, end = 8.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Spacer(modifier = Modifier.weight(1f))
                        // Despite its Cancel label, this button opens the store's subscription
                        // management page through an ACTION_VIEW intent, then closes the dialog.
                        // The app itself does not cancel anything here.
                        TextButton(onClick = {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/account/subscriptions")
                                )
                            )
                            onDismiss()
                        }) {
                            Text(text = stringResource(android.R.string.cancel))
                        }
                        // OK only closes the dialog and leaves the subscription as it is.
                        TextButton(onClick = onDismiss) {
                            Text(text = stringResource(android.R.string.ok))
                        }

                    }
                }
            }
        }
    }
}
