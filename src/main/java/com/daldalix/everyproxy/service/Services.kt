/*
 * Thin wrappers that send explicit intents to the HTTP or SOCKS ProxyService subclass. A start
 * reports whether Android found the service, while a stop reports nothing.
 */
package com.daldalix.everyproxy.service

import android.content.Context
import android.content.Intent
import com.daldalix.everyproxy.service.http.HttpProxyService
import com.daldalix.everyproxy.service.socks.SocksProxyService

/** Starts and stops the older per-proxy services; a start says whether the service could be started. */
object Services {
    fun startHttpProxyService(context: Context) = start(context, HttpProxyService::class.java)
    fun stopHttpProxyService(context: Context) = stop(context, HttpProxyService::class.java)
    fun startSocksProxyService(context: Context) = start(context, SocksProxyService::class.java)
    fun stopSocksProxyService(context: Context) = stop(context, SocksProxyService::class.java)

    /**
     * startService gives null when no such service can be found, which becomes false. Whether the
     * server actually starts is reported later by broadcast.
     */
    private fun start(context: Context, service: Class<out ProxyService>) =
        context.startService(Intent(context, service)) != null

    private fun stop(context: Context, service: Class<out ProxyService>) {
        context.stopService(Intent(context, service))
    }
}
