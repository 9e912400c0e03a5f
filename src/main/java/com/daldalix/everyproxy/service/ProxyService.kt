/*
 * Connects Android's service callbacks to a subclass's server. onStartCommand starts the server at
 * most once per instance, using non-null metrics as the running flag, and onDestroy stops it only
 * if that start succeeded. The shared running set and the local broadcasts both follow those two
 * transitions.
 */
package com.daldalix.everyproxy.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import app.ui.shared.ProxyConfig
import app.ui.shared.ProxyType
import proxy.metrics.ProxyMetrics
import proxy.settings.ProxySettingsStore
import java.util.Collections

/**
 * An older per-proxy service: started, it runs the server of its [type] from the saved settings and
 * broadcasts BROADCAST_START (or BROADCAST_STOP when that fails); stopped, it stops the server and
 * broadcasts BROADCAST_STOP. Bound, it hands out its [metrics].
 */
abstract class ProxyService(private val type: ProxyType) : Service() {
    /**
     * Null until startServer succeeds and again after onDestroy.
     */
    var metrics: ProxyMetrics? = null

    protected abstract fun startServer(config: ProxyConfig): ProxyMetrics
    protected abstract fun stopServer()

    /**
     * Repeated start commands while the server is running do nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (metrics == null) {
            try {
                val config = settings(this).getProxySettings(type)
                metrics = startServer(config)
                // Registered by concrete class, so the HTTP and SOCKS services are tracked
                // separately.
                running.add(javaClass)
                broadcast("BROADCAST_START")
            } catch (e: Exception) {
                Log.e(javaClass.simpleName, "Failed to start", e)
                broadcast("BROADCAST_STOP")
                // stopSelf leads to onDestroy, where metrics is still null, so no second STOP
                // broadcast goes out.
                stopSelf()
            }
        }
        // Not sticky: if the process is killed, the system doesn't recreate the service on its
        // own.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        if (metrics != null) {
            stopServer()
            metrics = null
            running.remove(javaClass)
            broadcast("BROADCAST_STOP")
        }
        super.onDestroy()
    }

    private fun broadcast(action: String) {
        // The action is the class name plus the suffix, for example
        // com.daldalix.everyproxy.service.http.HttpProxyService.BROADCAST_START, which
        // ProxyBroadcastReceiver matches by its ending.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("${javaClass.name}.$action"))
    }

    companion object {
        /**
         * Synchronized so that adds, removes and lookups from different threads don't corrupt the
         * set.
         */
        private val running: MutableSet<Class<*>> = Collections.synchronizedSet(HashSet())

        fun isRunning(serviceClass: Class<out ProxyService>) = serviceClass in running

        /** The settings the new screens save, under the same keys. */
        fun settings(context: Context): ProxySettingsStore = ProxySettingsStore.getInstance(
            context.applicationContext, PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        )
    }
}
