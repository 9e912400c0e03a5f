/*
 * Two suspend loops: retry reconnects the billing client with growing delays until its scope is
 * cancelled, and pollProxyStatus refreshes the proxy switch flags once a second.
 */
package app.billing

import androidx.compose.runtime.MutableState
import app.proxy.ui.ProxyViewFlags
import app.ui.shared.ProxyConfig
import com.daldalix.everyproxy.service.EveryProxyService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class ConnectionRetryLambda {
    suspend fun retry(lifecycle: BillingClientLifecycle, scope: CoroutineScope) {
        val backoff = ExponentialBackoff(6)
        while (scope.isActive) {
            // exponential backoff, capped at one minute
            val delayMillis = (Math.pow(2.0, backoff.attempt.toDouble()) * backoff.initialDelay).toLong()
                .coerceAtMost(60000L)
            backoff.attempt++
            delay(delayMillis)
            // Every pass calls startConnection, even after a success; the loop ends only when its
            // scope is cancelled, as onBillingSetupFinished does on code 0.
            lifecycle.billingClient.startConnection(lifecycle)
        }
    }

    internal suspend fun pollProxyStatus(
        service: EveryProxyService?,
        config: ProxyConfig,
        state: MutableState<ProxyViewFlags>
    ) {
        // A null service disables the switch and returns at once. Otherwise the loop never returns
        // and ends only when its coroutine is cancelled.
        if (service == null) {
            state.value.switchEnabled.value = false
            return
        }

        state.value.switchEnabled.value = true
        while (true) {
            if (service.isProxyRunning(config)) {
                state.value.apply {
                    switchEnabled.value = true
                    switchChecked.value = true
                    editEnabled.value = false
                    viewEnabled.value = true
                }
            } else {
                state.value.reset()
            }
            delay(1000)
        }
    }
}
