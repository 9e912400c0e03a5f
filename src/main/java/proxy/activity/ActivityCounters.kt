package proxy.activity

/**
 * What MonitorTask mode 1 samples each second: the SOCKS server's byte counting handler and the
 * metrics it adds the counts to.
 */
class ActivityCounters(
    val handler: Any,
    val metrics: Any
)
