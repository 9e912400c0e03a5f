package app.billing.subscription

import android.content.Context
import app.billing.BillingClientLifecycle
import app.billing.SubscriptionUpdateJob
import app.ping.SubscriptionVerifier
import app.proxy.ui.ProxyListsLoader
import app.services.ServiceFactory
import app.subscription.SubscriptionStore
import app.ui.shared.Subscription
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The subscription state of the app: purchases from the billing client and stored subscriptions
 * are verified with the server, and the result decides whether the user is subscribed.
 */
class ProxyStateHolder(
    context: Context,
    private val store: SubscriptionStore,
    val verifier: SubscriptionVerifier,
    billingClientLifecycle: BillingClientLifecycle,
    scope: CoroutineScope
) {
    /** The purchases the billing client reports, as [CollectFlowsLambda] collects them. */
    class PurchaseEvents(val flow: StateFlow<List<Purchase>>)

    val packageName: String = context.packageName
    val purchaseEvents = PurchaseEvents(billingClientLifecycle.purchases)

    /** Verified purchases that are active. */
    val purchases = MutableStateFlow<List<Purchase>>(emptyList())

    /** The stored subscriptions. */
    val localSubscriptions: StateFlow<List<Subscription>> = store.state
    val subscriptions: StateFlow<List<Subscription>> = store.state
    val isSubscribed = store.state.map { list -> list.any { it.isActive } }

    /** The product of an active subscription, null while there is none. */
    val premiumMessage = store.state.map { list -> list.firstOrNull { it.isActive }?.product }

    /** The purchases as the billing client reports them, and the stored subscriptions as they change. */
    val events: StateFlow<List<Purchase>> get() = purchaseEvents.flow
    val updates: StateFlow<List<Subscription>> get() = subscriptions

    private val thankYou = MutableStateFlow(false)

    /** Turns true when a subscription becomes active. */
    val showThankYou: StateFlow<Boolean> = thankYou.asStateFlow()

    init {
        scope.launch { ProxyListsLoader(2, stateHolder = this@ProxyStateHolder).load(this) }
    }

    fun isNewPurchase(purchase: Purchase): Boolean =
        localSubscriptions.value.none { it.purchaseToken == purchase.purchaseToken }

    fun isExistingPurchase(purchase: Purchase): Boolean = !isNewPurchase(purchase)

    /** Stores [subscription] in place of the one with its purchase token. */
    suspend fun updateSubscription(subscription: Subscription) {
        val current = localSubscriptions.value
        val wasActive = current.any { it.purchaseToken == subscription.purchaseToken && it.isActive }
        val newList = ArrayList(current.filter { it.purchaseToken != subscription.purchaseToken })
        newList.add(subscription)
        SubscriptionUpdateJob(2, store, newList).run()
        if (subscription.isActive && !wasActive) thankYou.value = true
    }

    suspend fun processPurchase(purchase: Purchase) = ProcessPurchaseLambda(this, purchase)()

    suspend fun processLocalSubscription(subscription: Subscription) =
        ProcessLocalSubscriptionLambda(this, subscription)()

    companion object {
        @Volatile
        var instance: ProxyStateHolder? = null

        /** The one instance, made by ServiceFactory the first time. */
        fun getInstance(
            context: Context,
            store: SubscriptionStore,
            verifier: SubscriptionVerifier,
            billingClientLifecycle: BillingClientLifecycle,
            scope: CoroutineScope
        ): ProxyStateHolder =
            ServiceFactory(0).getSubscriptionRepository(context, store, verifier, billingClientLifecycle, scope)
    }
}
