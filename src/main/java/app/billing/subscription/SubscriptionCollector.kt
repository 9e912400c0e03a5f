package app.billing.subscription

import android.util.Log
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects either the reachability state (mode 0) or lists of new purchases (any other mode).
 */
class SubscriptionCollector(
    private val repository: ProxyStateHolder,
    private val mode: Int,
) : FlowCollector<Any?> {
    /**
     * In mode 0 this is called when the reachability state changes and verifies all known local subscriptions.
     * Otherwise it is called with new purchases made by the user and registers them.
     *
     * @param value If the proxy is reachable (mode 0), or the purchases made by the user.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (mode) {
            // Both casts are unchecked for the element type: a List of other elements passes here
            // and only fails later when an item is read as a Purchase.
            0 -> verifyLocalSubscriptions(value as Boolean)
            else -> registerPurchases(value as List<Purchase>)
        }
    }

    /**
     * This function is called when a new purchase is made by the user.
     * It registers the purchase and verifies the subscription.
     *
     * @param purchases The purchases made by the user.
     */
    suspend fun registerPurchases(purchases: List<Purchase>) {
        Log.d(
            "SubscriptionRepository",
            "Registering purchases; purchases.size: ${purchases.size}",
        )

        // Purchases are processed one after another in list order; an empty list only logs.
        for (purchase in purchases) {
            repository.processPurchase(purchase)
        }
    }

    /**
     * This function verifies all known local subscriptions.
     *
     * @param verify If local subscriptions should be verified, proxy must be reachable.
     */
    suspend fun verifyLocalSubscriptions(verify: Boolean) {
        // False means the proxy is unreachable, so nothing is verified until a true value arrives.
        if (!verify) {
            return
        }

        // The value is read once, so the loop runs over this snapshot even if the list changes
        // meanwhile.
        val subscriptions = repository.localSubscriptions.value
        Log.d(
            "SubscriptionRepository",
            "Verifying local subscriptions; subscriptions.size: ${subscriptions.size}",
        )

        for (subscription in subscriptions) {
            repository.processLocalSubscription(subscription)
        }
    }
}
