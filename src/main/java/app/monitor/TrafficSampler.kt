/*
 * Counts bytes in two atomic counters that a MonitorTask, started at construction, turns into
 * per-second rates every 1000 ms.
 */
package app.monitor

import proxy.metrics.ProxyMetrics
import java.util.Timer
import java.util.concurrent.atomic.AtomicLong

class TrafficSampler(
    val metrics: ProxyMetrics
) {
    val bytesSent = AtomicLong()
    val bytesReceived = AtomicLong()

    init {
        Timer().schedule(MonitorTask(this, 0), 0L, 1000L)
    }
}
