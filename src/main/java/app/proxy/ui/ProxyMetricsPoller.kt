/*
 * Copies one proxy's traffic counters into a shared TrafficStats once a second, for as long as the
 * calling coroutine lives. run() picks the service's HTTP, SOCKS or PAC proxy by the configured
 * type. It formats rates and totals as text and passes the raw numbers to the max, current and
 * total rings.
 */
package app.proxy.ui

import androidx.compose.runtime.MutableState
import com.daldalix.everyproxy.service.EveryProxyService
import kotlinx.coroutines.delay
import app.ui.shared.ProxyConfig
import app.ui.shared.ProxyType

/**
 * Polls the proxy service every second for current throughput data
 * and pushes updates into the TrafficStats state holder.
 *
 * If no service is bound, returns immediately without polling.
 */
class ProxyMetricsPoller(
    private val service: EveryProxyService?,
    private val proxy: ProxyConfig,
    private val metricsState: MutableState<TrafficStats>,
) {
    suspend fun run() {
        val service = service ?: return

        // Loops until the coroutine is cancelled; the delay call is where cancellation takes
        // effect.
        while (true) {
            val proxyMetrics = when (proxy.type) {
                // A proxy the service reports as not running gives null, the update is skipped,
                // and the stats keep their last values.
                ProxyType.HTTP -> if (service.isProxyRunning(proxy)) service.httpProxy!!.metrics else null
                ProxyType.SOCKS -> if (service.isProxyRunning(proxy)) service.socksProxy!!.metrics else null
                ProxyType.PAC   -> if (service.isProxyRunning(proxy)) service.pacProxy!!.metrics  else null
            }

            if (proxyMetrics != null) {
                val stats = metricsState.value
                // Per-second values go through formatBitsPerSecond and cumulative ones through
                // formatBytes. The rings get the raw numbers, received before sent.
                stats.maxReceivedText = TrafficStats.formatBitsPerSecond(proxyMetrics.maxBytesReceivedPerSecond)
                stats.currentReceivedText = TrafficStats.formatBitsPerSecond(proxyMetrics.currentBytesReceivedPerSecond)
                stats.totalReceivedText = TrafficStats.formatBytes(proxyMetrics.totalBytesReceived)
                stats.maxSentText = TrafficStats.formatBitsPerSecond(proxyMetrics.maxBytesSentPerSecond)
                stats.currentSentText = TrafficStats.formatBitsPerSecond(proxyMetrics.currentBytesSentPerSecond)
                stats.totalSentText = TrafficStats.formatBytes(proxyMetrics.totalBytesSent)
                stats.rings.max.update(proxyMetrics.maxBytesReceivedPerSecond, proxyMetrics.maxBytesSentPerSecond)
                stats.rings.current.update(proxyMetrics.currentBytesReceivedPerSecond, proxyMetrics.currentBytesSentPerSecond)
                stats.rings.total.update(proxyMetrics.totalBytesReceived, proxyMetrics.totalBytesSent)
            }

            delay(1_000L)
        }
    }
}
