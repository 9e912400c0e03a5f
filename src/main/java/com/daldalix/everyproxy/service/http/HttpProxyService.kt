/*
 * Plugs the HTTP server from ProxyServers into ProxyService. It keeps the endpoint so the server
 * can be stopped, and it hands bound clients the service itself.
 */
package com.daldalix.everyproxy.service.http

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.monitor.ProxyEndpoint
import app.ui.shared.ProxyConfig
import app.ui.shared.ProxyType
import com.daldalix.everyproxy.service.ProxyServers
import com.daldalix.everyproxy.service.ProxyService
import proxy.metrics.ProxyMetrics

/** The older HTTP proxy service. */
class HttpProxyService : ProxyService(ProxyType.HTTP) {
    inner class HttpProxyServiceBinder : Binder() {
        fun getService(): HttpProxyService = this@HttpProxyService
    }

    private var endpoint: ProxyEndpoint? = null

    /**
     * Always started without an upstream. The endpoint from startHttp always has metrics set, so
     * the non-null assertion holds.
     */
    override fun startServer(config: ProxyConfig): ProxyMetrics =
        ProxyServers.startHttp(config, null).also { endpoint = it }.metrics!!

    override fun stopServer() {
        // A null endpoint, left by a failed or absent start, makes this a no-op.
        endpoint?.server?.stop()
        endpoint = null
    }

    override fun onBind(intent: Intent?): IBinder = HttpProxyServiceBinder()

    companion object {
        fun isRunning() = isRunning(HttpProxyService::class.java)
    }
}
