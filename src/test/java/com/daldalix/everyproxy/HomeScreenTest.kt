/*
 * Exercises the Compose home screen through AppHost. It covers starting and stopping a proxy from
 * a card's switch, the checks that refuse a start with a message, the dialog for a failed bridge
 * start, the drawer's links and address dialog, and the ad fallback banner. The compose rule has
 * order 0, so it wraps AppHost. save writes settings before the screen is launched or recreated,
 * so the cards read them when they start. switchOf and waitForText wait up to five seconds because
 * binding and service callbacks arrive asynchronously. The last test drives AdLoadListener
 * directly on a virtual-time coroutine scope.
 */
package com.daldalix.everyproxy

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.runtime.mutableStateOf
import app.proxy.ui.AdLoadListener
import app.ui.shared.Credentials
import app.ui.shared.ProxyConfig
import app.ui.shared.ProxyType
import com.daldalix.everyproxybridge.NetworkBridge
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppHost
import testsupport.shown
import testsupport.Net
import java.net.ServerSocket
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = AppHost()
    /**
     * Both are getters, so each read goes to the host's current app and service.
     */
    private val app get() = host.app
    private val service get() = host.service

    /**
     * Applies change on top of a loopback address, a free port and power save off, then saves the
     * result. It returns what the store reads back, not the edited copy, and later isProxyRunning
     * checks use that value.
     */
    private fun save(type: ProxyType, change: (ProxyConfig) -> ProxyConfig = { it }): ProxyConfig {
        val store = app.proxySharedPreferencesRepository
        store.saveProxy(change(store.getProxySettings(type).copy(
            ipAddress = Net.LOOPBACK, port = Net.freePort(), powerSaveEnabled = false
        )))
        return store.getProxySettings(type)
    }

    /** The card's switch, once the card has bound the service and enabled it. */
    private fun switchOf(type: ProxyType): SemanticsNodeInteraction {
        // A switch stays disabled until its card has bound the service, so this waits for an
        // enabled node with the tag. For ProxyType.SOCKS that tag is "SOCKSSwitch".
        compose.waitUntil(5000) {
            compose.onAllNodes(isEnabled() and androidx.compose.ui.test.hasTestTag(type.name + "Switch"))
                .fetchSemanticsNodes().isNotEmpty()
        }
        return compose.onNodeWithTag(type.name + "Switch")
    }

    /**
     * Rethrows a timeout as an AssertionError that names the text that never appeared.
     */
    private fun waitForText(text: String) = try {
        compose.waitUntil(5000) { compose.shown(text) }
    } catch (e: Throwable) {
        throw AssertionError("not shown: $text", e)
    }

    @Test
    fun theSocksSwitchStartsAProxyAClientCanUseAndStopsIt() {
        val config = save(ProxyType.SOCKS)
        host.launch()
        switchOf(ProxyType.SOCKS).performClick()
        // Waits for the service state first, then for the message on screen.
        compose.waitUntil(5000) { service.isProxyRunning(config) }
        waitForText("SOCKS Proxy started")

        val web = Net.webServer("through the card")
        // A SOCKS5 reply of 0 shows a client can connect through the proxy the switch started.
        val (socket, reply) = Net.socks5Connect(config.port, web.address.port)
        socket.use { assertEquals(0, reply) }
        web.stop(0)

        switchOf(ProxyType.SOCKS).performClick()
        compose.waitUntil(5000) { !service.isProxyRunning(config) }
        waitForText("SOCKS Proxy stopped")
    }

    @Test
    fun eachStartCheckShowsItsMessageAndStartsNothing() {
        // Holding ServerSocket(0) keeps an OS-chosen port busy for the whole loop, so the
        // port-in-use case meets a bound port. Every save in the list runs when the list is built,
        // leaving only the last one stored, so the loop saves each case again.
        ServerSocket(0).use { taken ->
            val cases = listOf(
                save(ProxyType.HTTP) { it.copy(ipAddress = "203.0.113.7") } to "203.0.113.7 is not an address of this device",
                save(ProxyType.HTTP) { it.copy(port = taken.localPort) } to "Port ${taken.localPort} is in use",
                save(ProxyType.HTTP) { it.copy(basicAuthenticationEnabled = true, credentials = Credentials("u", "")) } to
                    "Basic authentication needs a username and a password",
                save(ProxyType.HTTP) { it.copy(basicAuthenticationEnabled = false, networkBridgeEnabled = true) } to "The network bridge app is not installed",
            )
            host.launch()
            for ((config, message) in cases) {
                app.proxySharedPreferencesRepository.saveProxy(config)
                // Recreating the activity makes the card read the config that was just saved.
                host.scenario!!.recreate()
                switchOf(ProxyType.HTTP).performClick()
                waitForText(message)
                assertFalse(service.isProxyRunning(config))
            }
        }
        // The last case leaves the bridge-not-installed message showing, and its Install action
        // opens a view intent for the bridge app's store page.
        compose.onNodeWithText("Install").performClick()
        // The activity start is recorded asynchronously, so this peeks until it is there before
        // taking it.
        compose.waitUntil(5000) { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.daldalix.everyproxybridge", intent.dataString)
    }

    @Test
    fun aFailedStartOpensTheErrorDialog() {
        // Registers a package with the bridge app's id, so the not-installed check passes and the
        // start goes on to the bridge itself.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.daldalix.everyproxybridge"
            applicationInfo = ApplicationInfo().apply { packageName = "com.daldalix.everyproxybridge" }
        })
        val config = save(ProxyType.SOCKS) { it.copy(networkBridgeEnabled = true) }
        // The bridge is stopped and its port is pointed at a port this test holds open, so the
        // bridge start is expected to fail.
        NetworkBridge.stop()
        ServerSocket(0).use { taken ->
            NetworkBridge.port = taken.localPort
            try {
                host.launch()
                switchOf(ProxyType.SOCKS).performClick()
                waitForText("Failed to start SOCKS Proxy Bridge")
            } finally {
                // Resetting in finally leaves the port at 0 for later tests, even when the wait
                // fails.
                NetworkBridge.port = 0
            }
        }
        assertFalse(service.isProxyRunning(config))
        compose.onNodeWithText("OK").performClick()
        compose.waitUntil(5000) { !compose.shown("Failed to start SOCKS Proxy Bridge") }
    }

    @Test
    fun theDrawerOpensTheAllAddressesDialogAndItsLinks() {
        host.launch()
        compose.onNodeWithTag("DrawerButton").performClick()
        compose.onNodeWithText("Privacy policy").performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://project.example/", intent.dataString)

        // With no app store installed the market link opens nothing, and the app goes on.
        shadowOf(app).checkActivities(true)
        compose.onNodeWithTag("DrawerButton").performClick()
        compose.onNodeWithText("View alternatives").performClick()
        compose.waitForIdle()
        shadowOf(app).checkActivities(false)

        compose.onNodeWithTag("DrawerButton").performClick()
        // onAllNodes with index 0 takes the first node with this text, where onNodeWithText would
        // fail if several nodes matched.
        compose.onAllNodes(hasText("All IP addresses"))[0].performClick()
        waitForText("0.0.0.0")
        waitForText("::")
        compose.onNodeWithText("Close").performClick()
    }

    @Test
    fun theFallbackBannerShowsWhenTheAdFailsAndOpensTheSubscribeDialog() {
        host.launch()
        waitForText("Go ad-free")
        compose.onNodeWithText("Go ad-free").performClick()
        waitForText("Remove the ads")
    }

    @Test
    fun theAdLoadingFlagClearsAfterEveryFailureAndWhenAnAdLoads() = runTest {
        val loading = mutableStateOf(false)
        // this is the TestScope, so the delays the listener schedules run on the virtual time that
        // advanceTimeBy moves forward.
        val listener = AdLoadListener(Ref.ObjectRef(), this, loading)
        // Each failure sets loading and clears it once 5001 ms of virtual time have passed.
        // Repeating the failure twice shows the flag clears after every failure, not only the
        // first.
        repeat(2) {
            listener.onAdFailedToLoad(LoadAdError(3, "No fill"))
            assertTrue(loading.value)
            advanceTimeBy(5001)
            assertFalse(loading.value)
        }
        listener.onAdFailedToLoad(LoadAdError(3, "No fill"))
        // onAdLoaded clears the flag straight away, without advancing time.
        listener.onAdLoaded()
        assertFalse(loading.value)
    }
}
