package app.monitor

import proxy.metrics.ProxyMetrics
import java.util.Timer

class TrafficSampler(
    val metrics: ProxyMetrics
) {
    var bytesSent = 0L
    var bytesReceived = 0L

    init {
        // Runs at once, then every second on a timer thread of its own.
        Timer().schedule(MonitorTask(this, 0), 0L, 1000L)
    }
}
