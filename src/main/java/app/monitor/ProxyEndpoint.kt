/*
 * Holds a proxy endpoint's bind host, plus a server and metrics that start null and are set later;
 * either constructor stores only host.
 */
package app.monitor

import org.littleshoot.proxy.HttpProxyServer
import proxy.metrics.ProxyMetrics

class ProxyEndpoint {
    val host: String
    var server: HttpProxyServer? = null
    var metrics: ProxyMetrics? = null

    constructor(host: String, port: Int, type: Int, option: Int) {
        this.host = host
    }

    constructor(host: String, port: Int, username: String?, password: String?, realm: String?, limit: Int?) {
        this.host = host
    }
}
