package proxy.activity

import com.daldalix.everyproxy.proxy.socks.ActivityHandler
import proxy.metrics.ProxyMetrics

/**
 * What MonitorTask mode 1 samples each second: the SOCKS server's byte counting handler and the
 * metrics it adds the counts to.
 */
class ActivityCounters(
    val handler: ActivityHandler,
    val metrics: ProxyMetrics
)
