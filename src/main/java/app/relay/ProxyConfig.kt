/*
 * Holds settings for a proxy with optional credentials and a chained upstream; relayChannel and
 * metrics start null and are set later.
 */
package app.relay

import io.netty.channel.Channel
import proxy.metrics.ProxyMetrics

class ProxyConfig(
    val host: String,
    val port: Int,
    val username: String?,
    val password: String?,
    val chainedHost: String?,
    val chainedPort: Int?
) {
    var relayChannel: Channel? = null
    var metrics: ProxyMetrics? = null
}
