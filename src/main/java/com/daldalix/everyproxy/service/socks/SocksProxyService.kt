/*
 * Plugs the SOCKS server into ProxyService. It keeps the relay config, whose channel is the only
 * handle needed to stop the server.
 */
package com.daldalix.everyproxy.service.socks

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.ui.shared.ProxyConfig
import app.ui.shared.ProxyType
import com.daldalix.everyproxy.service.ProxyServers
import com.daldalix.everyproxy.service.ProxyService
import proxy.metrics.ProxyMetrics

/** The older SOCKS proxy service. */
class SocksProxyService : ProxyService(ProxyType.SOCKS) {
    inner class SocksProxyServiceBinder : Binder() {
        val service: SocksProxyService get() = this@SocksProxyService
    }

    private var relay: app.relay.ProxyConfig? = null

    /**
     * No upstream here either. startSocks sets metrics before returning, so the assertion holds.
     */
    override fun startServer(config: ProxyConfig): ProxyMetrics =
        ProxyServers.startSocks(config, null).also { relay = it }.metrics!!

    override fun stopServer() {
        // Closing the channel fires the close listener from ProxyServers, which cancels the
        // sampling timer and shuts down the event loops. Waiting keeps that close from running
        // past the end of the service.
        relay?.relayChannel?.close()?.awaitUninterruptibly()
        relay = null
    }

    override fun onBind(intent: Intent?): IBinder = SocksProxyServiceBinder()

    companion object {
        fun isRunning() = isRunning(SocksProxyService::class.java)
    }
}
