package app.subscription

import app.remote.RemoteSubscriptionStore
import app.ui.shared.Subscription
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Exposes the current list of [Subscription]s as [state].
 */
class SubscriptionStore(
    private val remoteSubscriptionStore: RemoteSubscriptionStore,
    private val scope: CoroutineScope
) {
    /**
     * Starts empty, so collectors see an empty list until the remote flow first emits.
     */
    private val mutableState = MutableStateFlow<List<Subscription>>(listOf())
    val state = mutableState.asStateFlow()

    companion object {
        @Volatile
        private var instance: SubscriptionStore? = null
    }

    init {
        scope.launch {
            // Emitting to a StateFlow never suspends, and an equal consecutive list is not
            // re-delivered to collectors.
            remoteSubscriptionStore.getSubscriptions().collectLatest { subscriptions ->
                mutableState.emit(subscriptions)
            }
        }
    }
}
