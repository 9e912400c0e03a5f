/*
 * Turns one Billing Library purchase into verified subscription state. A purchase the repository
 * reports as new is verified, added to the purchases flow only if the verified subscription is
 * active, and then saved through updateSubscription. A purchase it reports as existing is only
 * re-verified and saved. A purchase that is neither is ignored, and any exception ends in a logged
 * failed Result.
 */
package app.billing.subscription

import android.util.Log
import com.android.billingclient.api.Purchase

class ProcessPurchaseLambda(
    private val repository: ProxyStateHolder,
    private val purchase: Purchase,
) {
    /**
     * @see [ProxyStateHolder.processPurchase]
     */
    suspend operator fun invoke(): Result<Unit> {
        try {
            // Only the first product ID is verified; an empty products list makes first() throw,
            // and the catch turns that into a failed Result.
            val product = purchase.products.first()
            val token = purchase.purchaseToken
            val purchaseTime = purchase.purchaseTime

            // If the purchase is new, verify it and add it to the purchases if it is active.
            // If the purchase is an existing one, verify it and update the subscription state.
            if (repository.isNewPurchase(purchase)) {
                Log.d(
                    "SubscriptionRepository",
                    "Processing new purchase; purchase: $purchase",
                )

                val newSubscription = repository.verifier.verifySubscription(
                    repository.packageName,
                    product,
                    token,
                    purchaseTime,
                )

                Log.d(
                    "SubscriptionRepository",
                    "Verified new purchase; subscription: $newSubscription",
                )

                // An inactive verified subscription is still passed to updateSubscription below,
                // but its purchase is never added to the list.
                if (newSubscription.isActive) {
                    // Update the purchases.
                    val newPurchases = mutableListOf<Purchase>()
                    // A new list is built from the current value plus this purchase, so two held
                    // purchases produce a three-item emission while the current list object stays
                    // unchanged.
                    newPurchases.addAll(repository.purchases.value)
                    newPurchases.add(purchase)

                    Log.d(
                        "SubscriptionRepository",
                        "Emitting new purchase list; newList: $newPurchases",
                    )

                    repository.purchases.emit(newPurchases)
                }

                // Update the subscription.
                repository.updateSubscription(newSubscription)
            } else if (repository.isExistingPurchase(purchase)) {
                Log.d(
                    "SubscriptionRepository",
                    "Processing existing purchase; purchase: $purchase",
                )

                val newSubscription = repository.verifier.verifySubscription(
                    repository.packageName,
                    product,
                    token,
                    purchaseTime,
                )

                Log.d(
                    "SubscriptionRepository",
                    "Verified existing purchase; subscription: $newSubscription",
                )

                repository.updateSubscription(newSubscription)
            }
            // Also reached when the purchase is neither new nor existing, in which case nothing is
            // verified and success is returned.
            return Result.success(Unit)
        } catch (e: Exception) {
            Log.e("SubscriptionRepository", "Failed to process subscription", e)
            return Result.failure(e)
        }
    }
}
