/*
 * Tests boot-time auto start, power-save stopping and the foreground notification of
 * EveryProxyService under Robolectric. setUp creates one service controller and registers its
 * binder for binds to EveryProxyService, so any bind made while handling the boot broadcast
 * reaches the instance the tests query. save writes settings through that service's repository
 * with a free port. tearDown restores powerSaveCheckMillis to 10 000 ms before destroying the
 * service, since the power-save test shortens this shared static value.
 */
package com.daldalix.everyproxy.receiver

import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import app.ui.shared.ProxyConfig
import app.ui.shared.ProxyType
import com.daldalix.everyproxy.service.EveryProxyService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import testsupport.AppGraph
import testsupport.Net

@RunWith(RobolectricTestRunner::class)
class StartupReceiverTest {
    private lateinit var app: Application
    private lateinit var controller: ServiceController<EveryProxyService>
    private val service get() = controller.get()

    @Before
    fun setUp() {
        // fresh returns the application that the receiver and the service run in.
        app = AppGraph.fresh()
        controller = Robolectric.buildService(EveryProxyService::class.java).create()
        // The host's part: binding EveryProxyService reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, EveryProxyService::class.java), service.onBind(null)
        )
    }

    @After
    fun tearDown() {
        EveryProxyService.powerSaveCheckMillis = 10_000L
        controller.destroy()
    }

    /**
     * Returns the settings read back from the store, which isProxyRunning is later checked
     * against.
     */
    private fun save(type: ProxyType, host: String, autoStart: Boolean, powerSave: Boolean = false): ProxyConfig {
        val store = service.proxySharedPreferencesRepository
        store.saveProxy(store.getProxySettings(type).copy(
            ipAddress = host, port = Net.freePort(), autoStartEnabled = autoStart, powerSaveEnabled = powerSave
        ))
        return store.getProxySettings(type)
    }

    @Test
    fun bootStartsExactlyTheProxiesSavedWithAutoStart() {
        val socks = save(ProxyType.SOCKS, Net.LOOPBACK, autoStart = true)
        val http = save(ProxyType.HTTP, Net.LOOPBACK, autoStart = false)
        val pac = save(ProxyType.PAC, Net.LOOPBACK, autoStart = true)

        // Only SOCKS and PAC have autoStart set, so exactly two proxies must come up.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        assertTrue(AppGraph.waitFor { service.countRunningProxies() == 2 })
        assertTrue(service.isProxyRunning(socks) && service.isProxyRunning(pac))
        assertFalse(service.isProxyRunning(http))
        val web = Net.webServer("up")
        // A SOCKS5 reply of 0 shows the auto-started SOCKS proxy really accepts connections.
        val (socket, reply) = Net.socks5Connect(socks.port, web.address.port)
        socket.use { assertEquals(0, reply) }
        web.stop(0)
    }

    @Test
    fun powerSaveStopsAProxyWhoseAddressIsGoneAndKeepsOneOnAllAddresses() {
        // A 300 ms check period lets the stop happen well within waitFor's polling.
        EveryProxyService.powerSaveCheckMillis = 300L
        // The loopback is never among this device's host addresses, so it counts as gone.
        val socks = save(ProxyType.SOCKS, Net.LOOPBACK, autoStart = true, powerSave = true)
        val http = save(ProxyType.HTTP, "0.0.0.0", autoStart = true, powerSave = true)
        service.startProxy(socks, {}, {}, {}, {})
        service.startProxy(http, {}, {}, {}, {})
        assertEquals(2, service.countRunningProxies())

        assertTrue(AppGraph.waitFor { !service.isProxyRunning(socks) })
        // 600 ms is two 300 ms periods, so at least one more check has run before the assert that
        // http is still running.
        Thread.sleep(600)
        assertTrue(service.isProxyRunning(http))
    }

    @Test
    fun theNotificationShowsWhileAProxyRunsAndGoesWithTheLast() {
        val pac = save(ProxyType.PAC, Net.LOOPBACK, autoStart = false)
        val shadow = shadowOf(service)
        // No foreground notification exists before any proxy runs.
        assertNull(shadow.lastForegroundNotification)

        service.startProxy(pac, {}, {}, {}, {})
        val notification = shadow.lastForegroundNotification
        assertNotNull(notification)
        assertEquals(EveryProxyService.NOTIFICATION_CHANNEL_ID, notification.channelId)
        // The notification's channel must have been created in NotificationManager.
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId))
        assertFalse(shadow.isForegroundStopped)

        // Stopping the only running proxy must end foreground mode.
        service.stopProxy(pac) {}
        assertTrue(shadow.isForegroundStopped)
    }
}
