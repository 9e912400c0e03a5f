/*
 * Runs one suspended update chosen by kind, casting receiver and argument to the types that kind
 * expects. Kinds 0 and 1 publish purchase and product detail lists into the billing lifecycle's
 * state flows. Kind 2 saves a new subscription list as JSON under the same "subscriptions" key
 * that SubscriptionSyncJob reads, then emits it. Kind 3 toggles a drawer. Other kinds collect
 * purchases into a Compose state through StateCollector and stay suspended for as long as that
 * flow runs.
 */
package app.billing

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import androidx.core.content.edit
import app.proxy.ui.StateCollector
import app.subscription.SubscriptionStore
import app.tracking.PurchaseTracker
import app.ui.shared.Subscription
import com.android.billingclient.api.Purchase
import com.google.gson.Gson

class SubscriptionUpdateJob(private val kind: Int, private val receiver: Any?, private val argument: Any?) {
    suspend fun run() {
        when (kind) {
            0 -> {
                val list = (argument as PurchaseTracker).productDetailsList
                @Suppress("UNCHECKED_CAST")
                (receiver as BillingClientLifecycle).purchasesState.emit(list as List<Purchase>)
            }

            1 -> {
                @Suppress("UNCHECKED_CAST")
                val updated = argument as ArrayList<Any>
                (receiver as BillingClientLifecycle).productDetailsState.emit(updated)
            }

            2 -> {
                @Suppress("UNCHECKED_CAST")
                val newList = argument as ArrayList<Subscription>
                val store = receiver as SubscriptionStore
                val repo = store.repository
                // The list is written before it is emitted, so any observer that reacts to the new
                // list finds it already stored.
                repo.prefs.edit {
                    putString("subscriptions", (repo.contextOrGson as Gson).toJson(newList))
                }
                store.mutableState.emit(newList)
            }

            3 -> {
                val drawer = argument as DrawerState
                // Both open and close suspend until the drawer animation ends, so this job
                // finishes only after the toggle completes.
                if (drawer.isClosed) drawer.open() else drawer.close()
            }

            else -> (receiver as BillingClientLifecycle).purchases.collect(
                StateCollector(argument as MutableState<Any?>, 2)
            )
        }
    }
}
