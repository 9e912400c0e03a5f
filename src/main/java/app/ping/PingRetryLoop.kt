package app.ping

import app.retry.Backoff
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.pow

/**
 * Pings the server with an exponential backoff capped at one minute and publishes
 * reachability whenever a ping succeeds.
 */
class PingRetryLoop(
    private val scope: CoroutineScope,
    private val serverMonitor: ServerReachability
) {
    suspend fun run() {
        val backoff = Backoff(7)

        while (scope.isActive) {
            // Wait is 2^attempt × baseDelay, capped at 60000 ms. The attempt is read before the
            // increment, so the first wait uses the starting value.
            val delayMillis = (2.0.pow(backoff.attempt) * backoff.baseDelay).toLong().coerceAtMost(60000L)
            backoff.attempt++
            delay(delayMillis)

            val success = ServerReachability.pingServer()
            if (success) {
                // server reachable: publish it and stop the ping job
                serverMonitor.reachableState.emit(true)
                // When scope belongs to pingJob, the cancel ends the loop because isActive turns
                // false and delay throws.
                serverMonitor.pingJob?.cancel()
            }
        }
    }
}
