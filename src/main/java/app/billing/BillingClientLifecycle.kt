/*
 * Keeps one billing connection tied to an activity's lifecycle and publishes the store's product
 * details and the user's purchases as StateFlows. onCreate builds the client and starts the
 * connection with this object as its listener. On a 0 setup response, onBillingSetupFinished
 * queries product details and purchases; on -1 or 2 it starts a retry coroutine that calls
 * startConnection again with growing delays. Results reach onProductDetailsResponse,
 * onPurchasesUpdated or handlePurchaseResult, and each ends in an emit launched on the shared
 * scope. reconnectJob is the only guard on retries: a loop is launched only while it is null, and
 * onDestroy cancels it after ending the connection.
 */
package app.billing

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.billing.client.BillingCallable
import app.billing.client.BillingClient
import app.billing.client.BillingClientBuilder
import app.billing.client.BillingClientStateListener
import app.billing.client.BillingResult
import app.billing.client.BillingRunnable
import app.billing.client.OfflineBillingClient
import app.billing.client.ProductParams
import app.billing.client.PurchasesUpdatedListener
import app.billing.client.QueryProductDetailsParams
import app.services.ServiceFactory
import com.android.billingclient.api.Purchase
import app.billing.client.BillingFailure
import app.billing.client.ProductDetails
import app.proxy.ui.BillingFlowAction
import com.daldalix.everyproxy.MainActivity
import app.tracking.PurchaseTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Wrapper around the BillingClient that creates and maintains its connection
 * and queries product details and purchases.
 * <p>
 * It is recommended to add this as an observer on a Lifecycle Registry owner,
 * such as an Activity or a Fragment.
 */

class BillingClientLifecycle(
    private val context: Context,
    private val scope: CoroutineScope
) : DefaultLifecycleObserver, BillingClientStateListener, PurchasesUpdatedListener {

    companion object {
        /** Product IDs queried as subscriptions. */
        val productIds = listOf("gs.ep.ads")

        /**
         * Volatile so that a thread reading instance outside the lock sees the value written
         * inside it.
         */
        @Volatile
        var instance: BillingClientLifecycle? = null
        /**
         * The first call's context and scope are kept, and later calls return that instance and
         * ignore their arguments. The second null check inside the lock stops two racing first
         * calls from each building an instance.
         */
        fun get(context: Context, scope: CoroutineScope): BillingClientLifecycle {
            return instance ?: synchronized(this) {
                instance ?: BillingClientLifecycle(context, scope).also { instance = it }
            }
        }

        /** The one instance, made by ServiceFactory the first time. */
        fun getInstance(context: Context, scope: CoroutineScope): BillingClientLifecycle =
            ServiceFactory(0).getBillingClientLifecycle(context, scope)
    }

    /**
     * Handle of the retry coroutine. A non-null value blocks launching another one, so this class
     * launches at most one retry loop.
     */
    private var reconnectJob: Job? = null
    /**
     * Assigned in onCreate. Reading it earlier throws, so onDestroy, the retry loop and the setup
     * callbacks all depend on onCreate having run first.
     */
    lateinit var billingClient: BillingClient

    /**
     * The mutable flows are public, so other code can emit into them as well; the read-only views
     * below expose the same values.
     */
    val productDetailsState = MutableStateFlow<List<Any>>(emptyList())
    val productDetails: StateFlow<List<Any>> = productDetailsState.asStateFlow()
    val purchasesState = MutableStateFlow<List<Purchase>>(emptyList())
    val purchases: StateFlow<List<Purchase>> = purchasesState.asStateFlow()

    /** The subscription products the store offers. */
    val subscriptions: StateFlow<List<Any>> get() = productDetails

    /** The activity whose lifecycle this follows, which purchase flows are launched from. */
    private var activity: MainActivity? = null

    /** Starts the purchase flow of [offer] of [product]; [onDone] runs once it is launched. */
    fun purchase(product: ProductDetails, offer: ProductDetails.Offer, onDone: () -> Unit) {
        // activity!! throws if the lifecycle owner was not a MainActivity or if onCreate has not
        // run yet.
        BillingFlowAction(1, product, offer, this, activity!!, onDone).invoke()
    }


    override fun onCreate(owner: LifecycleOwner) {
        // The safe cast leaves activity null for any owner that is not a MainActivity, and
        // purchase then fails.
        activity = owner as? MainActivity
        val builder = BillingClientBuilder(context)
        builder.listener = this
        builder.pendingPurchasesParams = BillingOptions(18)
        if (context == null) throw IllegalArgumentException("Please provide a valid Context.")
        if (builder.listener == null) {
            throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
        }
        if (builder.pendingPurchasesParams == null) {
            throw IllegalArgumentException("Pending purchases for one-time products must be supported.")
        }
        // Picks the offline or the regular client as the builder decides, and passes the listener
        // along when one is set.
        val client: BillingClient
        val listener = builder.listener
        if (listener != null) {
            client = if (builder.useOfflineClient()) {
                OfflineBillingClient(builder.pendingPurchasesParams, context, listener, builder)
            } else {
                BillingClient(builder.pendingPurchasesParams, context, listener, builder)
            }
        } else {
            client = if (builder.useOfflineClient()) {
                OfflineBillingClient(builder.pendingPurchasesParams, context, builder)
            } else {
                BillingClient(builder.pendingPurchasesParams, context, builder)
            }
        }
        billingClient = client
        // Connects only when not already ready; the outcome comes back through
        // onBillingSetupFinished or onBillingServiceDisconnected on this object.
        if (!billingClient.isReady) billingClient.startConnection(this)
    }

    /**
     * Ends the connection only when ready, then stops any retry loop so it cannot reconnect after
     * the owner is gone.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        if (billingClient.isReady) billingClient.endConnection()

        reconnectJob?.cancel()
    }

    /**
     * Launches a retry loop in the shared scope unless reconnectJob already holds one, so repeated
     * disconnects do not stack loops.
     */
    override fun onBillingServiceDisconnected() {
        if (reconnectJob != null) return
        else reconnectJob = scope.launch { ConnectionRetryLambda().retry(this@BillingClientLifecycle, this) }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            0 -> {
                // build the product details query; every product is a subscription
                val queryParams = QueryProductDetailsParams()
                // One ProductParams is built per entry of productIds; with the single id listed,
                // that gives one entry.
                val products = ArrayList<ProductParams>()
                for (productId in productIds) {
                    val productBuilder = ProductParamsBuilder(6)
                    productBuilder.productId = productId
                    if (productId == null) throw IllegalArgumentException("Product id must be provided.")
                    products.add(ProductParams(productBuilder))
                }
                if (products.isEmpty()) throw IllegalArgumentException("Product list cannot be empty.")
                val productTypes = HashSet<String>()
                // Every entry adds the same "subs" type, so the set never holds more than one
                // element and the mixed-type check passes for any non-empty list.
                repeat(products.size) { productTypes.add("subs") }
                if (productTypes.size > 1) {
                    throw IllegalArgumentException("All products should be of the same product type.")
                }
                queryParams.productList = ArrayList(products)
                if (queryParams.productList == null) {
                    throw IllegalArgumentException("Product list must be set to a non empty list.")
                }
                // The query goes out in a fresh params object holding the same list, with this
                // object as the listener for the results.
                val params = QueryProductDetailsParams()
                params.productList = queryParams.productList
                billingClient.queryProductDetailsAsync(params, this)

                // If the client has dropped out meanwhile, a new connection is started; the
                // purchase query below still runs either way.
                if (!billingClient.isReady) {
                    Log.e("BillingClientLifecycle", "queryPurchases: BillingClient is not ready")
                    billingClient.startConnection(this)
                }

                // query purchases asynchronously; report an empty list if the call could not be scheduled
                val client = billingClient
                // Results are posted to the current thread's Looper when it has one, otherwise to
                // the client's uiThreadHandler. A null return means nothing was scheduled.
                if (BillingClient.executeAsync(
                        BillingCallable(client, this),
                        30000L,
                        BillingRunnable(client, this, 1),
                        if (Looper.myLooper() == null) client.uiThreadHandler else Handler(Looper.myLooper()!!),
                        client.backgroundExecutor()
                    ) == null
                ) {
                    // In that case the client's missing result is logged and an empty list is
                    // passed on, so purchasesState is emitted as empty rather than left unchanged.
                    val result = client.missingResult()
                    client.logBillingFailure(9, BillingFailure.MISSING_RESULT_FROM_EXECUTE_ASYNC, result)
                    handlePurchaseResult(result, mutableListOf())
                }

                // A successful setup stops any running retry loop.
                reconnectJob?.cancel()
            }

            -1, 2 -> {
                // Codes -1 and 2 are retried. A loop is launched only if reconnectJob is null;
                // otherwise the method returns.
                Log.i(
                    "BillingClientLifecycle",
                    "Failed to connect BillingClient, retrying; responseCode: ${billingResult.responseCode}" +
                            ", debugMessage: ${billingResult.debugMessage}"
                )

                if (reconnectJob == null) reconnectJob =
                    scope.launch { ConnectionRetryLambda().retry(this@BillingClientLifecycle, this) } else return
            }

            else -> {
                // Any other code is treated as final: it is logged and any retry loop is
                // cancelled.
                Log.e(
                    "BillingClientLifecycle",
                    "Failed to connect BillingClient, fatal; responseCode: ${billingResult.responseCode}" +
                            ", debugMessage: ${billingResult.debugMessage}"
                )

                reconnectJob?.cancel()
            }
        }
    }

    /**
     * On code 0 it publishes whatever list came back, even one shorter than productIds, and only
     * logs the mismatch.
     */
    fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsResult: PurchaseTracker
    ) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        when (responseCode) {
            0 -> {
                val expectedSize = productIds.size
                val productDetailsList = productDetailsResult.productDetailsList

                // An empty result clears productDetailsState so that stale products are not
                // offered, then stops.
                if (productDetailsList.isEmpty()) {
                    scope.launch { productDetailsState.emit(emptyList()) }

                    Log.e(
                        "BillingClientLifecycle", "onProductDetailsResponse: " +
                                "Expected ${expectedSize}, Found null ProductDetails. " +
                                "Check to see if the products you requested are correctly published " +
                                "in the Google Play Console."
                    )

                    return
                }

                scope.launch { productDetailsState.emit(productDetailsList) }

                // With one id in productIds, one result logs at info level and any other count
                // logs an error.
                if (productDetailsList.size == expectedSize) Log.i(
                    "BillingClientLifecycle",
                    "onProductDetailsResponse: Found ${productDetailsList.size} ProductDetails"
                ) else Log.e(
                    "BillingClientLifecycle", "onProductDetailsResponse: " +
                            "Expected ${expectedSize}, Found ${productDetailsList.size} ProductDetails. " +
                            "Check to see if the products you requested are correctly published " +
                            "in the Google Play Console."
                )
            }

            // These codes are logged at wtf level and leave productDetailsState unchanged.
            4, -2, 8, 1 -> {
                Log.wtf("BillingClientLifecycle", "onProductDetailsResponse: $responseCode $debugMessage")
            }

            else -> Log.e("BillingClientLifecycle", "onProductDetailsResponse: $responseCode $debugMessage")
        }
    }

    /**
     * Only code 0 with a non-null list reaches handlePurchases. Codes 7, 5 and 1 are only logged,
     * and other codes are ignored, so purchasesState stays as it was.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: List<Purchase>?) {
        when (billingResult.responseCode) {
            0 -> {
                if (purchaseList == null) {
                    Log.d("BillingClientLifecycle", "onPurchasesUpdated: null purchase list")
                    Log.d("BillingClientLifecycle", "Received null purchasesList")
                    return
                }

                handlePurchases(purchaseList)
            }

            7 ->
                Log.i("BillingClientLifecycle", "onPurchasesUpdated: The user already owns this item")

            5 -> Log.e(
                "BillingClientLifecycle", "onPurchasesUpdated: " +
                        "Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The product ID must match and the APK you " +
                        "are using must be signed with release keys."
            )

            1 ->
                Log.i("BillingClientLifecycle", "onPurchasesUpdated: User canceled the purchase")
        }
    }

    /**
     * billingResult is not read; the list is handed straight to handlePurchases.
     */
    fun handlePurchaseResult(billingResult: BillingResult, purchasesList: MutableList<Purchase>) {
        handlePurchases(purchasesList)
    }

    /**
     * An empty input emits an empty list, while a null input emits nothing and keeps the previous
     * value.
     */
    fun handlePurchases(purchaseList: List<Purchase>?) {
        if (purchaseList == null) {
            Log.d("BillingClientLifecycle", "Received null purchasesList")
            return
        }

        // drop purchases whose raw purchaseState is 4
        val validPurchases = ArrayList<Purchase>()
        // A purchase with no purchaseState reads as 1 and is kept. For example, states 1, 4 and 2
        // leave the first and the third.
        for (purchase in purchaseList) if (purchase.c.optInt("purchaseState", 1) != 4) validPurchases.add(purchase)

        // The emit runs in a launched coroutine, so collectors may see it only after this method
        // returns.
        scope.launch { purchasesState.emit(validPurchases) }
    }
}
