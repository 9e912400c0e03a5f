/*
 * Runs one of two UI actions chosen by kind. Each branch takes its five inputs as untyped values
 * and casts them back, so a caller passing the wrong types gets a ClassCastException. Kind 0
 * validates the proxy form and shows the given message in a snackbar when validation calls for it.
 * Any other kind builds billing flow parameters for one product offer, launches the purchase flow
 * from the main activity and then calls the supplied callback.
 */
package app.proxy.ui

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import app.billing.BillingClientLifecycle
import app.billing.client.BillingFlowParams
import app.billing.client.BillingResult
import app.billing.client.ProductDetails
import app.billing.client.ProductDetailsParams
import app.purchase.PurchaseTracker
import app.services.ServiceFactory
import com.daldalix.everyproxy.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implementing () -> Unit lets an instance be passed wherever a plain no-argument callback is
 * expected.
 */
class BillingFlowAction(
    val kind: Int,
    val input1: Any,
    val input2: Any,
    val input3: Any,
    val input4: Any,
    val input5: Any,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val context = input1 as Context
                val scope = input2 as CoroutineScope
                val proxyState = input3 as MutableState<Any>
                val snackbarHostState = input4 as SnackbarHostState
                val string = input5 as String
                val showSnackbar =
                    (proxyState.value as ProxyFormState).validate(context)
                // The snackbar is shown inside a coroutine because SnackbarHostState.showSnackbar
                // suspends.
                scope.launch {
                    SnackbarShowAction(
                        showSnackbar = showSnackbar,
                        hostState = snackbarHostState,
                        message = string,
                    ).invoke()
                }
            }
            else -> {
            val productGroup = input1 as ProductDetails
            val productOffer = input2 as ProductDetails.Offer
            val billingClientLifecycle = input3 as BillingClientLifecycle
            val mainActivity = input4 as MainActivity
            val onStartBillingFlow = input5 as () -> Unit
            val s: String? = null
            // Build the billing flow params for the chosen offer
            val productDetailsParams = PurchaseTracker()
            productDetailsParams.b = productGroup
            if (productGroup.oneTimePurchaseOfferDetails != null) {
                val offerToken = productGroup.oneTimePurchaseOfferDetails!!.offerToken
                if (offerToken != null) {
                    productDetailsParams.c = offerToken
                }
            }
            val str = productOffer.offerToken
            // An empty or null token on the chosen offer aborts with IllegalArgumentException
            // before anything is launched. Otherwise that token replaces any one-time-purchase
            // token stored just above.
            if (TextUtils.isEmpty(str)) {
                throw IllegalArgumentException("offerToken can not be empty")
            }
            productDetailsParams.c = str
            requireNotNull(productDetailsParams.b as ProductDetails?) {
                "ProductDetails is required for constructing ProductDetailsParams."
            }
            // The list always holds exactly one ProductDetailsParams, built from the tracker
            // filled in above.
            val productDetailsParamsList1 = ArrayList(listOf(ProductDetailsParams(productDetailsParams)))
            val flag2 = productDetailsParamsList1.isEmpty()
            if (flag2) {
                throw IllegalArgumentException("Details of the products must be provided.")
            }
            for (params in productDetailsParamsList1) {
                if (params == null) {
                    throw IllegalArgumentException("ProductDetailsParams cannot be null.")
                }
            }

            val builder = BillingFlowParams.Builder()
            // The flag is true only when the first product's JSON has a non-empty packageName. For
            // example, {"packageName":"x"} gives true, while a missing key gives false because
            // optString returns an empty string for absent keys.
            builder.packageNameSet = !flag2 && !productDetailsParamsList1.get(0).productDetails.json.optString("packageName").isEmpty()
            val b4: Boolean = !TextUtils.isEmpty(s) || !TextUtils.isEmpty(s)
            val checkResult = TextUtils.isEmpty(s)
            if (b4 && !checkResult) {
                throw IllegalArgumentException(
                    "Please provide Old SKU purchase information(token/id) or original external " +
                            "transaction id, not both."
                )
            }
            builder.logTransformer = ServiceFactory(17)
            builder.subscriptionUpdates = ArrayList()
            // The list is copied, so the builder holds its own ArrayList.
            builder.productDetailsParamsList = ArrayList(productDetailsParamsList1)
            // Readiness is only logged here, and launchBillingFlow is called either way.
            if (!billingClientLifecycle.billingClient.isReady) {
                Log.e(
                    "BillingClientLifecycle",
                    "launchBillingFlow: BillingClient is not ready"
                )
            }
            val billingResult: BillingResult = billingClientLifecycle.billingClient.launchBillingFlow(
                mainActivity, builder
            )
            Log.d(
                "BillingClientLifecycle", "launchBillingFlow: BillingResponse " + billingResult
                    .responseCode + " " + billingResult.debugMessage
            )
            // The callback runs after every launch attempt, whatever response code was logged.
            onStartBillingFlow.invoke()
        }
    }
}
}
