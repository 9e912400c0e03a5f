/*
 * Drives the fragment-based home screen under Robolectric. It checks that the HTTP and SOCKS
 * switches run a real proxy service that carries traffic, and that stopping the proxy hides or
 * unchecks the UI. Each test first stores a loopback address and a free port with savePort.
 * clickAndRun then ties Robolectric's bind lookup to a freshly created service controller, clicks
 * the switch and delivers the recorded start intent to that controller. Every controller is kept
 * in services so tearDown can destroy whatever a test left running, and the local web server is
 * stopped there too.
 */
package com.daldalix.everyproxy

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui.shared.ProxyType
import com.daldalix.everyproxy.service.ProxyService
import com.daldalix.everyproxy.service.http.HttpProxyService
import com.daldalix.everyproxy.service.socks.SocksProxyService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import testsupport.AppGraph
import testsupport.HostActivity
import testsupport.Net

@RunWith(RobolectricTestRunner::class)
class HomeScreenFragmentTest {
    private lateinit var activity: HostActivity
    /**
     * A local web server with a fixed body; tests fetch it through the proxy. JUnit builds a new
     * test instance per test method, so each test gets its own server.
     */
    private val web = Net.webServer("hello from the older screen")
    /**
     * Controllers created by clickAndRun. The HTTP test removes its own controller once it has
     * stopped it; tearDown destroys the rest.
     */
    private val services = ArrayList<ServiceController<out ProxyService>>()

    @Before
    fun setUp() {
        // Runs before the activity is built, so the activity and fragment are created after it.
        AppGraph.fresh()
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views can be found by id as soon
        // as setUp returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, HomeScreenFragment()).commitNow()
    }

    @After
    fun tearDown() {
        // Destroying the remaining controllers ends any proxy a test left running before the next
        // test starts.
        services.forEach { it.destroy() }
        web.stop(0)
    }

    /**
     * Reads the stored settings for type and replaces only the address and port before saving them
     * back. The proxy the switch starts then listens on a loopback port the test knows.
     */
    private fun savePort(type: ProxyType): Int {
        val store = ProxyService.settings(activity)
        val port = Net.freePort()
        store.saveProxy(store.getProxySettings(type).copy(ipAddress = Net.LOOPBACK, port = port))
        return port
    }

    /**
     * Android's part: binding [type] creates it (BIND_AUTO_CREATE) and reaches this instance, and
     * [switch]'s click starts it.
     */
    private fun <T : ProxyService> clickAndRun(switch: SwitchCompat, type: Class<T>) {
        // create() runs onCreate only; the start arrives later through the recorded intent.
        val controller = Robolectric.buildService(type).create()
        services.add(controller)
        shadowOf(activity.application).setComponentNameAndServiceForBindService(
            ComponentName(activity, type), controller.get().onBind(null)
        )
        switch.performClick()
        // Robolectric records startService instead of running it. The intent is taken here and
        // checked to name type before it is delivered.
        val intent = shadowOf(activity.application).nextStartedService
        assertEquals(type.name, intent.component!!.className)
        // Delivers the recorded intent through onStartCommand with flags 0 and start id 1.
        controller.withIntent(intent).startCommand(0, 1)
    }

    private fun text(panel: View, id: Int) = panel.findViewById<TextView>(id).text.toString()

    @Test
    fun httpSwitchRunsTheProxyShowsItsDetailsAndStopsIt() {
        val port = savePort(ProxyType.HTTP)
        val switch = activity.findViewById<SwitchCompat>(R.id.fragment_home_screen_http_proxy_switch)
        val panel = activity.findViewById<View>(R.id.fragment_home_screen_http_proxy_details)
        // The details panel stays hidden until a proxy runs.
        assertEquals(View.GONE, panel.visibility)

        clickAndRun(switch, HttpProxyService::class.java)
        assertTrue(HttpProxyService.isRunning())
        assertEquals(View.VISIBLE, panel.visibility)

        // Fetching the web server's page via Net.get with the proxy port must return 200. This
        // request is the traffic that makes the received total nonzero below.
        assertEquals(200, Net.get("http://${Net.LOOPBACK}:${web.address.port}/", port).first)
        // The details update asynchronously, so this polls. A total such as "0 B" fails the check,
        // and something like "312 B" passes it.
        assertTrue(AppGraph.waitFor {
            text(panel, R.id.fragment_home_screen_proxy_details_port_text) == port.toString() &&
                !text(panel, R.id.fragment_home_screen_proxy_details_received_total_text).startsWith("0")
        })
        assertEquals(Net.LOOPBACK, text(panel, R.id.fragment_home_screen_proxy_details_hosts_text))

        // The second click stops the proxy and Robolectric records the stop. The test destroys the
        // controller itself, because nothing else would.
        switch.performClick()
        assertEquals(HttpProxyService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
        // Index 0 works because this test created only one controller.
        services.removeAt(0).destroy()
        assertFalse(HttpProxyService.isRunning())
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    fun socksSwitchRunsTheProxyAndAStopBroadcastUnchecksIt() {
        val port = savePort(ProxyType.SOCKS)
        val switch = activity.findViewById<SwitchCompat>(R.id.fragment_home_screen_socks_proxy_switch)
        clickAndRun(switch, SocksProxyService::class.java)
        assertTrue(switch.isChecked)

        // A SOCKS5 CONNECT through the proxy to the web server's port. A reply of 0 is the SOCKS5
        // success code.
        val (socket, reply) = Net.socks5Connect(port, web.address.port)
        socket.use {
            assertEquals(0, reply)
            assertTrue(Net.getOverTunnel(it, web.address.port, "hello from the older screen"))
        }

        // The stop action is the service class name plus ".BROADCAST_STOP", sent through
        // LocalBroadcastManager where the fragment listens.
        LocalBroadcastManager.getInstance(activity)
            .sendBroadcast(Intent("${SocksProxyService::class.java.name}.BROADCAST_STOP"))
        // Idling the main looper delivers the broadcast and runs the fragment's reaction before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(switch.isChecked)
        // The fragment reacts by stopping the service, and Robolectric records that stop.
        assertEquals(SocksProxyService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
    }
}
