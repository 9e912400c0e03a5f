/*
 * Stand-in for Google Play Billing (the Play store service is not rebuilt here): it connects, answers
 * the product query with one monthly offer, and answers every purchase flow unpaid (user cancelled).
 * Only a test's own call (BillingClient.holdPurchase) makes it hold a purchase.
 */
package app.billing.client

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.billing.BillingClientLifecycle
import com.android.billingclient.api.Purchase
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

open class BillingClient(
    val pendingPurchasesParams: Any?,
    val context: Context,
    val listener: PurchasesUpdatedListener?,
    val builder: BillingClientBuilder
) {
    constructor(pendingPurchasesParams: Any?, context: Context, builder: BillingClientBuilder) :
        this(pendingPurchasesParams, context, null, builder)

    val uiThreadHandler = Handler(Looper.getMainLooper())
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    @Volatile
    var isReady = false
        private set

    fun backgroundExecutor(): ExecutorService = executor

    fun startConnection(listener: BillingClientStateListener) {
        // Ready at once, with OK posted to the main looper and no service to reach; Play Billing
        // binds to the Play Store app first and can report a failure or a later disconnect.
        isReady = true
        uiThreadHandler.post { listener.onBillingSetupFinished(BillingResult(0, "")) }
    }

    fun endConnection() {
        isReady = false
    }

    /** Answers the subscription products asked for, each with one monthly offer. */
    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: BillingClientLifecycle) {
        // Every product id asked for gets one monthly offer at the fixed price; Play Billing
        // answers only for products set up for the app.
        val details = params.productList.orEmpty().map {
            ProductDetails(
                it.productId,
                listOf(ProductDetails.Offer("${it.productId}-monthly", ProductDetails.Pricing(listOf(
                    ProductDetails.PricingPhase(MONTHLY_PRICE, "P1M")
                ))))
            )
        }
        uiThreadHandler.post { listener.onProductDetailsResponse(BillingResult(0, ""), app.tracking.PurchaseTracker(details)) }
    }

    /** The purchases the store holds for this user. */
    fun queryPurchases(): List<Purchase> = synchronized(held) { held.toList() }

    /** Every purchase flow ends unpaid: the user cancelled. */
    fun launchBillingFlow(activity: android.app.Activity, params: BillingFlowParams.Builder): BillingResult {
        // Always 1, user cancelled, posted to the listener with no purchases; Play Billing shows
        // the purchase screen instead and returns 0 once it opens.
        val result = BillingResult(1, "User canceled")
        uiThreadHandler.post { listener?.onPurchasesUpdated(result, null) }
        return result
    }

    fun missingResult() = BillingResult(6, "Missing result from executeAsync")

    fun logBillingFailure(code: Int, reason: BillingFailure, result: BillingResult) {
        android.util.Log.w("BillingClient", "failure $code $reason $result")
    }

    companion object {
        const val MONTHLY_PRICE = "€1.99"
        private val held = ArrayList<Purchase>()

        /** For tests only: the store holds [purchase] from now on. */
        fun holdPurchase(purchase: Purchase) {
            synchronized(held) { held.add(purchase) }
        }

        fun clearPurchases() {
            synchronized(held) { held.clear() }
        }

        /** Runs [callable] on [executor]; [onTimeout] runs on [handler] if it has not ended in [timeoutMillis]. */
        fun executeAsync(
            callable: Callable<*>,
            timeoutMillis: Long,
            onTimeout: Runnable,
            handler: Handler,
            executor: ExecutorService
        ): Future<*>? {
            val future = executor.submit(callable)
            handler.postDelayed({ if (!future.isDone) { future.cancel(true); onTimeout.run() } }, timeoutMillis)
            return future
        }
    }
}

class OfflineBillingClient : BillingClient {
    constructor(pendingPurchasesParams: Any?, context: Context, listener: PurchasesUpdatedListener, builder: BillingClientBuilder) :
        super(pendingPurchasesParams, context, listener, builder)
    constructor(pendingPurchasesParams: Any?, context: Context, builder: BillingClientBuilder) :
        super(pendingPurchasesParams, context, builder)
}

/** Queries the held purchases and hands them to the lifecycle on the main thread. */
class BillingCallable(private val client: BillingClient, private val lifecycle: BillingClientLifecycle) : Callable<Unit> {
    override fun call() {
        val purchases = client.queryPurchases().toMutableList()
        client.uiThreadHandler.post { lifecycle.handlePurchaseResult(BillingResult(0, ""), purchases) }
    }
}

/** Reports a purchases query that timed out as an empty result. */
class BillingRunnable(
    private val client: BillingClient,
    private val lifecycle: BillingClientLifecycle,
    private val kind: Int
) : Runnable {
    override fun run() {
        lifecycle.handlePurchaseResult(BillingResult(-3, "Timeout"), mutableListOf())
    }
}
