package com.daldalix.everyproxy

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.proxy.ui.ProxyServiceConnection
import app.ui.shared.ProxyConfig
import app.ui.shared.ProxyType
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppHost
import testsupport.shown
import testsupport.Net
import java.net.Inet4Address
import java.net.NetworkInterface

@RunWith(RobolectricTestRunner::class)
class ProxyViewDialogTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = AppHost()
    private val app get() = host.app

    private fun saveAndStart(type: ProxyType, address: String): ProxyConfig {
        val store = app.proxySharedPreferencesRepository
        store.saveProxy(store.getProxySettings(type).copy(ipAddress = address, port = Net.freePort(), powerSaveEnabled = false))
        val config = store.getProxySettings(type)
        host.service.startProxy(config, {}, {}, {}, {})
        return config
    }

    /**
     * Matches substrings, since the dialog's lines combine labels and values such as "Port: "
     * followed by the number.
     */
    private fun shown(text: String) = compose.shown(text, substring = true)

    private fun openView(card: Int) {
        host.launch()
        compose.waitUntil(5000) {
            // Waits until this card's View button has no Disabled semantics property.
            compose.onAllNodesWithContentDescription("View").fetchSemanticsNodes()[card].config
                .none { it.key.name == "Disabled" }
        }
        compose.onAllNodesWithContentDescription("View")[card].performClick()
    }

    @Test
    fun theViewDialogShowsTheRunningProxyAndItsTraffic() {
        val config = saveAndStart(ProxyType.SOCKS, Net.LOOPBACK)
        val web = Net.webServer("counted by the view")
        // Traffic is sent before the dialog opens so its counters have something to show.
        Net.socks5Connect(config.port, web.address.port).first.use { Net.getOverTunnel(it, web.address.port, "counted by the view") }
        web.stop(0)

        openView(1)
        compose.waitUntil(5000) { shown("Host: ${Net.LOOPBACK}") }
        assertTrue(shown("Port: ${config.port}") && shown("Authentication: None"))
        // "Total: 0 B" disappearing means the traffic has been counted.
        compose.waitUntil(5000) { shown("Received") && !shown("Total: 0 B") }
        compose.onNodeWithText("Close").performClick()
        compose.waitForIdle()
        // Closing the dialog unbinds, and Robolectric records the unbound ProxyServiceConnection.
        assertTrue(shadowOf(app).unboundServiceConnections.any { it is ProxyServiceConnection })
    }

    @Test
    fun onAllAddressesTheViewListsThisMachinesIpv4Addresses() {
        saveAndStart(ProxyType.HTTP, "0.0.0.0")
        openView(0)
        // Keeps only non-loopback interfaces that are up, using each IPv4 address's hostName as
        // the text to find.
        val machine = NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }.filterIsInstance<Inet4Address>().map { it.hostName }
        compose.waitUntil(5000) { shown("IPv4 addresses:") }
        for (address in machine) assertTrue(address, shown(address))
    }

    @Test
    fun thePacViewListsThePacUrlOfEachAddress() {
        val pac = saveAndStart(ProxyType.PAC, "0.0.0.0")
        openView(2)
        val machine = NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }.filterIsInstance<Inet4Address>().map { it.hostName }
        for (address in machine) {
            compose.waitUntil(5000) { shown("http://$address:${pac.port}/proxy.pac") }
        }
    }
}
