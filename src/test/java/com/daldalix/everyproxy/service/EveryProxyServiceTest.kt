/*
 * Runs EveryProxyService's HTTP, SOCKS4, SOCKS5 and PAC proxies on loopback inside Robolectric and
 * drives them with real sockets from Net against a small local web server. Each test rebuilds the
 * app graph and creates the service. It then uses saved() to write one proxy type's settings into
 * the service's store and read them back, and start() to launch them with callbacks that log words
 * into events. The assertions check the exact callback sequence, what a client gets through the
 * proxy, the byte metrics or the shared NetworkBridge counter, and whether the port is freed after
 * stopping.
 */
package com.daldalix.everyproxy.service

import app.ui.shared.Credentials
import app.ui.shared.ProxyConfig
import app.ui.shared.ProxyType
import com.daldalix.everyproxybridge.NetworkBridge
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import testsupport.AppGraph
import testsupport.Net
import java.net.ConnectException
import java.net.ServerSocket
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class EveryProxyServiceTest {
    private lateinit var controller: ServiceController<EveryProxyService>
    private lateinit var service: EveryProxyService
    private lateinit var web: HttpServer
    /**
     * Read from the running server each time, so it is only valid between setUp and tearDown.
     */
    private val webPort get() = web.address.port
    /**
     * Callback words in arrival order; tests compare the whole list, so an extra or missing
     * callback fails them.
     */
    private val events = ArrayList<String>()

    @Before
    fun setUp() {
        // Runs before the service is created, so the service is built against this test's fresh
        // graph rather than a previous test's objects.
        AppGraph.fresh()
        controller = Robolectric.buildService(EveryProxyService::class.java).create()
        service = controller.get()
        web = Net.webServer("hello through the proxy")
    }

    @After
    fun tearDown() {
        controller.destroy()
        // A delay of 0 stops the web server without waiting for open exchanges.
        web.stop(0)
    }

    /** Saves the settings of [type] as the edit dialog does, and reads them back as the card does. */
    private fun saved(
        type: ProxyType, port: Int = Net.freePort(), auth: Boolean = false,
        user: String? = null, password: String? = null, bridge: Boolean = false
    ): ProxyConfig {
        // The default port is a new free one per call, so HTTP, SOCKS and PAC settings saved in
        // one test get distinct ports; power saving is always turned off.
        val store = service.proxySharedPreferencesRepository
        store.saveProxy(
            store.getProxySettings(type).copy(
                ipAddress = Net.LOOPBACK, port = port, powerSaveEnabled = false, basicAuthenticationEnabled = auth,
                credentials = Credentials(user, password), networkBridgeEnabled = bridge
            )
        )
        // Read back rather than returning the copy, so the test goes on with what the store
        // actually kept.
        return store.getProxySettings(type)
    }

    /**
     * Tests read events right after this returns, so they rely on each outcome callback having run
     * by then.
     */
    private fun start(config: ProxyConfig) = service.startProxy(
        config,
        onAlreadyRunning = { events.add("already running") },
        onStarted = { events.add("started") },
        onError = { events.add("error") },
        onBridgeError = { events.add("bridge error") }
    )

    @Test
    fun httpProxyFetchesAPageCountsItAndFreesItsPortWhenStopped() {
        val config = saved(ProxyType.HTTP)
        start(config)
        assertEquals(listOf("started"), events)
        assertTrue(service.isProxyRunning(config))

        val (status, body) = Net.get("http://${Net.LOOPBACK}:$webPort/", config.port)
        assertEquals(200, status)
        assertEquals("hello through the proxy", body)
        // The !! make a missing proxy or metrics object fail the test with a NullPointerException.
        val metrics = service.httpProxy!!.metrics!!
        assertTrue(metrics.totalBytesSent > 0 && metrics.totalBytesReceived > 0)

        service.stopProxy(config) { events.add("stopped") }
        assertEquals(listOf("started", "stopped"), events)
        assertEquals(0, service.countRunningProxies())
        // A ConnectException is the pass case; if the connect succeeds, the AssertionError is
        // thrown and escapes, because only ConnectException is caught.
        try {
            Socket(Net.LOOPBACK, config.port).close()
            throw AssertionError("the port still answers")
        } catch (expected: ConnectException) {
        }
    }

    @Test
    fun httpProxyWithBasicAuthRefusesWrongCredentialsWith407() {
        val config = saved(ProxyType.HTTP, auth = true, user = "alice", password = "secret")
        start(config)
        val url = "http://${Net.LOOPBACK}:$webPort/"
        // No credentials and a wrong password both give 407 Proxy Authentication Required; only
        // the saved pair gets the page.
        assertEquals(407, Net.get(url, config.port).first)
        assertEquals(407, Net.get(url, config.port, "alice", "wrong").first)
        assertEquals(200, Net.get(url, config.port, "alice", "secret").first)
    }

    @Test
    fun socks5RelaysBothWaysAndTheMetricsCountTheBytes() {
        val config = saved(ProxyType.SOCKS)
        start(config)
        // No user is given, so the client offers only SOCKS5 method 0, no authentication; a reply
        // of 0 means the CONNECT succeeded.
        val (socket, reply) = Net.socks5Connect(config.port, webPort)
        socket.use {
            assertEquals(0, reply)
            assertTrue(Net.getOverTunnel(it, webPort, "hello through the proxy"))
        }
        val metrics = service.socksProxy!!.metrics!!
        // Polled for up to 5 seconds with the main looper run between checks, rather than read
        // once as the HTTP metrics are.
        assertTrue(AppGraph.waitFor(5) { metrics.totalBytesSent > 0 && metrics.totalBytesReceived > 0 })
        assertTrue(metrics.totalBytesReceived > metrics.totalBytesSent)
    }

    @Test
    fun socks4RelaysWithoutAuthAndIsRefusedWhenAuthIsOn() {
        val open = saved(ProxyType.SOCKS)
        start(open)
        Net.socks4Connect(open.port, webPort).let { (socket, reply) ->
            socket.use {
                // 90 is the SOCKS4 request-granted code.
                assertEquals(90, reply)
                assertTrue(Net.getOverTunnel(it, webPort, "hello through the proxy"))
            }
        }
        // Stopped before the secured settings overwrite the same SOCKS entry in the store and
        // start on a new port.
        service.stopProxy(open) {}

        val secured = saved(ProxyType.SOCKS, auth = true, user = "bob", password = "pw")
        start(secured)
        Net.socks4Connect(secured.port, webPort).first.use { }
        // 91 is the SOCKS4 rejected-or-failed code; SOCKS4 carries no password, so with
        // authentication on the proxy must refuse it.
        assertEquals(91, Net.socks4Connect(secured.port, webPort).second)
    }

    @Test
    fun socks5AuthAcceptsTheRightPasswordOnly() {
        val config = saved(ProxyType.SOCKS, auth = true, user = "bob", password = "pw")
        start(config)
        Net.socks5Connect(config.port, webPort, "bob", "pw").let { (socket, reply) ->
            socket.use {
                assertEquals(0, reply)
                assertTrue(Net.getOverTunnel(it, webPort, "hello through the proxy"))
            }
        }
        // Two refused logins: the second must report -1, and the first socket must then read end
        // of stream, so the proxy closes a connection whose password it refused.
        Net.socks5Connect(config.port, webPort, "bob", "nope").first.use { socket ->
            assertEquals(-1, Net.socks5Connect(config.port, webPort, "bob", "nope").second)
            assertEquals(-1, socket.getInputStream().read())
        }
        // Offering only method 0 while authentication is on must give -1, which Net.socks5Connect
        // returns when the proxy picks any method but 0 or 2.
        assertEquals(-1, Net.socks5Connect(config.port, webPort).second)
    }

    @Test
    fun pacServerGivesTheScriptWithBothPortsAndA404Elsewhere() {
        // The HTTP and SOCKS settings are only saved, never started; the PAC script must still
        // name both saved ports, with SOCKS first, then PROXY, then DIRECT.
        val http = saved(ProxyType.HTTP)
        val socks = saved(ProxyType.SOCKS)
        val pac = saved(ProxyType.PAC)
        start(pac)
        val (status, script) = Net.get("http://${Net.LOOPBACK}:${pac.port}/proxy.pac")
        assertEquals(200, status)
        assertTrue(script, script.contains("SOCKS ${Net.LOOPBACK}:${socks.port}; PROXY ${Net.LOOPBACK}:${http.port}; DIRECT"))
        // Any path other than /proxy.pac must get 404.
        assertEquals(404, Net.get("http://${Net.LOOPBACK}:${pac.port}/other").first)
    }

    @Test
    fun withTheBridgeOnSocksAndHttpGoThroughTheBridgeUpstream() {
        val socks = saved(ProxyType.SOCKS, bridge = true)
        start(socks)
        // NetworkBridge's counter is shared and nothing here resets it between tests, so each
        // check compares with the value read just before.
        val before = NetworkBridge.activity.bytesSentCounter.get()
        Net.socks5Connect(socks.port, webPort).let { (socket, reply) ->
            socket.use {
                assertEquals(0, reply)
                assertTrue(Net.getOverTunnel(it, webPort, "hello through the proxy"))
            }
        }
        val afterSocks = NetworkBridge.activity.bytesSentCounter.get()
        assertTrue(afterSocks > before)

        val http = saved(ProxyType.HTTP, bridge = true)
        start(http)
        assertEquals(200, Net.get("http://${Net.LOOPBACK}:$webPort/", http.port).first)
        // HTTP traffic through the bridge must push the same counter past its value after the
        // SOCKS exchange.
        assertTrue(NetworkBridge.activity.bytesSentCounter.get() > afterSocks)
    }

    @Test
    fun withTheBridgeOnAConnectTheUpstreamRefusesIsRefusedToTheClient() {
        val socks = saved(ProxyType.SOCKS, bridge = true)
        start(socks)
        // A port that was just freed and is left unbound, so the upstream connect is refused.
        val closedPort = Net.freePort()
        // The refusal must reach the client as each protocol's own failure code: 91 for SOCKS4 and
        // 1, general failure, for SOCKS5.
        assertEquals(91, Net.socks4Connect(socks.port, closedPort).let { (socket, reply) -> socket.close(); reply })
        assertEquals(1, Net.socks5Connect(socks.port, closedPort).let { (socket, reply) -> socket.close(); reply })
    }

    @Test
    fun aBridgeThatCannotStartCallsOnBridgeErrorAndStartsNothing() {
        // The bridge is stopped and given a port that the ServerSocket already holds, so the start
        // below cannot bring it up.
        NetworkBridge.stop()
        ServerSocket(0).use { taken ->
            NetworkBridge.port = taken.localPort
            try {
                start(saved(ProxyType.SOCKS, bridge = true))
            } finally {
                // Reset in finally, so the taken port does not carry into later tests even if
                // start throws.
                NetworkBridge.port = 0
            }
        }
        // Only onBridgeError may fire; neither onError nor onStarted may follow it.
        assertEquals(listOf("bridge error"), events)
        assertEquals(0, service.countRunningProxies())
    }

    @Test
    fun aTakenPortCallsOnErrorAndARunningProxySaysSo() {
        // Both proxies try the port while the ServerSocket still holds it, and each must report
        // onError.
        ServerSocket(0).use { taken ->
            start(saved(ProxyType.SOCKS, port = taken.localPort))
            start(saved(ProxyType.HTTP, port = taken.localPort))
        }
        assertEquals(listOf("error", "error"), events)
        events.clear()

        val config = saved(ProxyType.PAC)
        start(config)
        // The second start of the same config must give onAlreadyRunning and leave exactly one
        // proxy running.
        start(config)
        assertEquals(listOf("started", "already running"), events)
        assertEquals(1, service.countRunningProxies())
    }
}
