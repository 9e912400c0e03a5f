/*
 * Runs one suspended action chosen by kind, after casting the untyped target to the type that kind
 * expects; a mismatched target throws ClassCastException. Kind 0 clears the purchases state. Kind
 * 1 loads the saved subscription list from preferences into the store's state. Kind 2 pings the
 * server and either reports it reachable or starts a retry loop. Any other kind waits a minute and
 * then resets a boolean state.
 */
package app.billing

import androidx.compose.runtime.MutableState
import app.ping.PingRetryLoop
import app.ping.ServerReachability
import proxy.settings.ProxyListTypeToken
import app.subscription.SubscriptionStore
import app.ui.shared.Subscription
import com.google.gson.Gson
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SubscriptionSyncJob(private val kind: Int, private val target: Any) {
    suspend fun run() {
        when (kind) {
            0 -> (target as BillingClientLifecycle).purchasesState.emit(emptyList())
            1 -> {
                val store = target as SubscriptionStore
                val repo = store.repository
                val json = repo.prefs.getString("subscriptions", null)
                // When nothing is saved under "subscriptions", an empty list is emitted rather
                // than nothing, so observers always get a value.
                store.mutableState.emit(
                    if (json != null) (repo.contextOrGson as Gson).fromJson<List<Subscription>>(
                        json,
                        ProxyListTypeToken().type
                    ) else emptyList()
                )
            }

            2 -> {
                val server = target as ServerReachability
                if (ServerReachability.pingServer()) {
                    server.reachableState.emit(true)
                } else {
                    // The retry job is kept in pingJob on the server object, which replaces any
                    // earlier reference.
                    server.pingJob = server.scope.launch { PingRetryLoop(this, server).run() }
                }
            }

            else -> {
                // The wait is 60000 ms, one minute; the flag keeps its value until then.
                delay(60000)
                @Suppress("UNCHECKED_CAST")
                (target as MutableState<Boolean>).value = false
            }
        }
    }
}
