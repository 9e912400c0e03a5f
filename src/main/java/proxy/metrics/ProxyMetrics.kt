/*
 * Tracks one proxy host and port's traffic: byte totals, current per-second rates and peak rates,
 * all starting at zero.
 */
package proxy.metrics

data class ProxyMetrics(
    val host: String,
    val port: Int,
    val authenticated: Boolean,
    var totalBytesSent: Long = 0L,
    var currentBytesSentPerSecond: Long = 0L,
    var maxBytesSentPerSecond: Long = 0L,
    var totalBytesReceived: Long = 0L,
    var currentBytesReceivedPerSecond: Long = 0L,
    var maxBytesReceivedPerSecond: Long = 0L
)
