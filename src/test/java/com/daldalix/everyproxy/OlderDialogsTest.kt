/*
 * Checks the preference-based settings screen and the About and Addresses dialogs of the
 * View-based UI under Robolectric. Each test builds a HostActivity after AppGraph.fresh, then adds
 * a fragment or shows a DialogFragment. It idles the main looper so pending UI work finishes
 * before the assertions. The expected addresses come from machineIpv4, which reads the real
 * interfaces, so they depend on the machine running the tests rather than on fixed values.
 */
package com.daldalix.everyproxy

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.preference.DropDownPreference
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppGraph
import testsupport.HostActivity
import java.net.Inet4Address
import java.net.NetworkInterface

@RunWith(RobolectricTestRunner::class)
class OlderDialogsTest {
    private lateinit var activity: HostActivity

    /** This machine's IPv4 addresses, read straight from its interfaces. */
    private val machineIpv4 = NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp }
        .flatMap { it.inetAddresses.toList() }.filterIsInstance<Inet4Address>().map { it.hostAddress!! }

    @Before
    fun setUp() {
        AppGraph.fresh()
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun settingsListTheAddressesMaskThePasswordAndFollowBasicAuth() {
        // commit writes synchronously, so the stored password is in place before the fragment is
        // created.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putString("http_proxy_password", "secret").commit()
        val fragment = SettingsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()

        val hosts = fragment.findPreference<DropDownPreference>("http_proxy_host")!!.entries.map { it.toString() }
        // The wildcard entry must come first.
        assertEquals("0.0.0.0", hosts.first())
        // containsAll allows extra entries; loopback addresses are left out of the expectation.
        assertTrue(hosts.containsAll(machineIpv4.filter { !it.startsWith("127.") }))

        val username = fragment.findPreference<EditTextPreference>("http_proxy_username")!!
        val password = fragment.findPreference<EditTextPreference>("http_proxy_password")!!
        // The six-character password is shown as six asterisks, never as its text.
        assertEquals("******", password.summary)
        // Basic auth is off in the stored settings, so both credential fields start disabled.
        assertFalse(username.isEnabled || password.isEnabled)

        val basicAuth = fragment.findPreference<SwitchPreference>("http_proxy_enable_basic_auth")!!
        // Calls the change listener directly with true instead of toggling the switch, so only the
        // listener's enabling of the fields is tested.
        basicAuth.onPreferenceChangeListener!!.onPreferenceChange(basicAuth, true)
        assertTrue(username.isEnabled && password.isEnabled)
    }

    @Test
    fun aboutShowsTheVersionAndItsLinksOpenTheirPages() {
        val dialog = AboutDialog()
        dialog.show(activity.supportFragmentManager, "about")
        idle()
        val shown = dialog.requireDialog()
        assertEquals("Version 1.0", shown.findViewById<TextView>(R.id.about_version).text.toString())

        shown.findViewById<Button>(R.id.about_website_link).performClick()
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://www.sample-app.example/", intent.dataString)
    }

    @Test
    fun addressesListsThisMachinesIpv4Addresses() {
        val dialog = AddressesDialog()
        dialog.show(activity.supportFragmentManager, "addresses")
        idle()
        val list = dialog.requireDialog().findViewById<ListView>(R.id.addresses_list_view)
        val shown = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        assertEquals(machineIpv4.distinct().sorted(), shown)
    }
}
