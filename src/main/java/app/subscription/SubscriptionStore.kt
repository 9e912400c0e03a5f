package app.subscription

import app.billing.SubscriptionSyncJob
import app.ui.shared.Subscription
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import proxy.settings.ProxySettingsStore

/**
 * Exposes the current list of [Subscription]s as [state], kept in [repository]'s preferences.
 */
class SubscriptionStore(
    val repository: ProxySettingsStore,
    private val scope: CoroutineScope
) {
    /**
     * Starts empty, so collectors see an empty list until the stored list is loaded.
     */
    val mutableState = MutableStateFlow<List<Subscription>>(listOf())
    val state = mutableState.asStateFlow()

    companion object {
        @Volatile
        var instance: SubscriptionStore? = null
    }

    init {
        scope.launch {
            SubscriptionSyncJob(1, this@SubscriptionStore).run()
        }
    }
}
