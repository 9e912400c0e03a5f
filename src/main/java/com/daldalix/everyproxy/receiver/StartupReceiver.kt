package com.daldalix.everyproxy.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.service.CountdownCallback
import app.service.ProxyServiceConnection
import app.ui.shared.ProxyType
import com.daldalix.everyproxy.service.EveryProxyService
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * At boot, binds EveryProxyService and starts each saved proxy whose auto start is on. The binding
 * is kept, so the proxies run on after this receiver ends.
 */
class StartupReceiver : BroadcastReceiver() {
    val logTag = "StartupReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val appContext = context.applicationContext
        val pending = goAsync()
        val connection = ProxyServiceConnection(this) { service -> startAutoStartProxies(service, pending) }
        appContext.bindService(Intent(appContext, EveryProxyService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    private fun startAutoStartProxies(service: EveryProxyService, pending: PendingResult) {
        val configs = ProxyType.entries
            .map { service.proxySharedPreferencesRepository.getProxySettings(it) }
            .filter { it.autoStartEnabled == true }
        // Each start ends in exactly one callback, and each callback counts the latch down once.
        val latch = CountDownLatch(configs.size)
        for (config in configs) {
            Log.i(logTag, "Auto start of ${config.type}")
            service.startProxy(
                config,
                { latch.countDown() },
                { latch.countDown() },
                CountdownCallback(latch, 0),
                CountdownCallback(latch, 3)
            )
        }
        Thread {
            if (!latch.await(30, TimeUnit.SECONDS)) Log.w(logTag, "Auto start did not finish")
            pending.finish()
        }.start()
    }
}
