/*
 * Re-verifies one stored subscription with the repository's verifier and saves the verified result
 * through updateSubscription. Any exception from verifying or saving is logged and returned as a
 * failed Result instead of being thrown.
 */
package app.billing.subscription

import android.util.Log
import app.ui.shared.Subscription

class ProcessLocalSubscriptionLambda(
    private val repository: ProxyStateHolder,
    private val subscription: Subscription,
) {
    /**
     * This function processes the local subscriptions.
     * It verifies the subscriptions and updates the repository.
     */
    suspend operator fun invoke(): Result<Unit> {
        try {
            // Without both a product and a purchase token there is nothing to verify, so the
            // subscription is logged and skipped but reported as success, not failure.
            if (subscription.product == null || subscription.purchaseToken == null) {
                Log.e(
                    "SubscriptionRepository",
                    "Failed to process local subscription; subscription: $subscription",
                )

                return Result.success(Unit)
            }

            Log.d(
                "SubscriptionRepository",
                "Processing local subscription; subscription: $subscription",
            )

            // Both fields were checked for null just above, so the !! assertions hold for this
            // call.
            val newSubscription = repository.verifier.verifySubscription(
                repository.packageName,
                subscription.product!!,
                subscription.purchaseToken!!,
                subscription.purchaseTime,
            )
            repository.updateSubscription(newSubscription)
            return Result.success(Unit)
        } catch (e: Exception) {
            Log.e("SubscriptionRepository", "Failed to process subscription", e)
            return Result.failure(e)
        }
    }
}
