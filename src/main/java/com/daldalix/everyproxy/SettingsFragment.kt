/*
 * Builds the proxy settings screen from R.xml.settings and keeps the shown summaries and enabled
 * states in step with the stored values. onCreatePreferences loads the preferences and registers
 * the fragment as a shared-preferences listener. onViewCreated then fills the HTTP and SOCKS
 * address dropdowns, sets the port, username and masked password summaries, and wires each
 * basic-auth switch to its credential fields. After that, every saved edit reaches
 * onSharedPreferenceChanged, which refreshes the changed summary, until onDestroy removes the
 * listener.
 */
package com.daldalix.everyproxy

import android.content.SharedPreferences
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Toast
import androidx.preference.DropDownPreference
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.daldalix.everyproxy.network.CachedNetworkInterfaces
import com.daldalix.everyproxy.repository.PreferencesRepository

class SettingsFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    private val allHttpAddresses: Array<String>
        get() {
            val proxyIPAddress = PreferencesRepository.getHttpProxyIPAddress(requireContext())
            val addresses = allNetworkAddresses
            // Removes the stored address so it appears only once, at the front.
            addresses.remove(proxyIPAddress)
            val addressList = ArrayList<String>()
            addressList.add(proxyIPAddress)
            addressList.addAll(addresses)
            return addressList.toTypedArray()
        }

    /**
     * Same ordering as allHttpAddresses, but led by the stored SOCKS address.
     */
    private val allSocksAddresses: Array<String>
        get() {
            val proxyIPAddress = PreferencesRepository.getSocksProxyIPAddress(requireContext())
            val addresses = allNetworkAddresses
            addresses.remove(proxyIPAddress)
            val addressList = ArrayList<String>()
            addressList.add(proxyIPAddress)
            addressList.addAll(addresses)
            return addressList.toTypedArray()
        }

    private val allNetworkAddresses: MutableList<String>
        get() {
            val addresses = ArrayList<String>()
            addresses.add("0.0.0.0")
            addresses.addAll(CachedNetworkInterfaces.INSTANCE.getAllNonLoopbackIpv4Addresses())
            return addresses.sortedBy { it }.toMutableList()
        }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings, rootKey)
        // Registering here, once the preferences exist, lets onSharedPreferenceChanged refresh
        // summaries on each save; this is paired with the unregister in onDestroy.
        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        preferenceScreen.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Remove divider lines between preferences
        setDivider(null)

        // These steps look up their keys with !!, so they rely on onCreatePreferences having
        // loaded R.xml.settings first.
        setupHttpPort()
        setupHttpIpAddresses()
        setupHttpBasicAuth()

        setupSocksPort()
        setupSocksIpAddresses()
        setupSocksBasicAuth()
    }

    /**
     * Shows the stored HTTP username and a masked password, enables both fields only while the
     * basic-auth switch is on, and updates them when the switch is toggled.
     */
    private fun setupHttpBasicAuth() {
        val basicAuth = findPreference<SwitchPreference>("http_proxy_enable_basic_auth")!!
        val username = findPreference<EditTextPreference>("http_proxy_username")!!
        val password = findPreference<EditTextPreference>("http_proxy_password")!!

        // Makes the password dialog's field hide the typed characters.
        password.setOnBindEditTextListener { editText ->
            editText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        // Both branches set the same summaries, and only the enabled state depends on the switch.
        // The password shows one asterisk per character, so "secret" becomes six asterisks, and a
        // null or empty password gives an empty summary.
        if (basicAuth.isChecked) {
            username.isEnabled = true
            username.summary = username.text
            password.isEnabled = true
            password.summary =
                "*".repeat(if (password.text.isNullOrEmpty()) 0 else password.text!!.length)
        } else {
            username.isEnabled = false
            username.summary = username.text
            password.isEnabled = false
            password.summary =
                "*".repeat(if (password.text.isNullOrEmpty()) 0 else password.text!!.length)
        }

        // Runs before the new switch value is stored; returning true lets it be saved, and the
        // toast tells the user a restart is needed.
        basicAuth.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue as Boolean) {
                    username.isEnabled = true
                    password.isEnabled = true
                } else {
                    username.isEnabled = false
                    password.isEnabled = false
                }

                Toast.makeText(context, R.string.settings_http_proxy_auth_restart_message, Toast.LENGTH_LONG).show()
                return@OnPreferenceChangeListener true
            }
    }

    /**
     * Same as setupHttpBasicAuth for the SOCKS keys, with the more-secure switch enabled and
     * disabled together with the credentials.
     */
    private fun setupSocksBasicAuth() {
        val basicAuth = findPreference<SwitchPreference>("socks_proxy_enable_basic_auth")!!
        val username = findPreference<EditTextPreference>("socks_proxy_username")!!
        val password = findPreference<EditTextPreference>("socks_proxy_password")!!
        val moreSecure = findPreference<SwitchPreference>("socks_proxy_enable_more_secure")!!

        password.setOnBindEditTextListener { editText ->
            editText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        if (basicAuth.isChecked) {
            username.isEnabled = true
            username.summary = username.text
            password.isEnabled = true
            password.summary =
                "*".repeat(if (password.text.isNullOrEmpty()) 0 else password.text!!.length)
            moreSecure.isEnabled = true
        } else {
            username.isEnabled = false
            username.summary = username.text
            password.isEnabled = false
            password.summary =
                "*".repeat(if (password.text.isNullOrEmpty()) 0 else password.text!!.length)
            moreSecure.isEnabled = false
        }

        basicAuth.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue as Boolean) {
                    username.isEnabled = true
                    password.isEnabled = true
                    moreSecure.isEnabled = true
                } else {
                    username.isEnabled = false
                    password.isEnabled = false
                    moreSecure.isEnabled = false
                }

                Toast.makeText(context, R.string.settings_socks_proxy_auth_restart_message, Toast.LENGTH_LONG).show()
                return@OnPreferenceChangeListener true
            }
    }

    /**
     * Uses one address list for both labels and values, so the text the user picks is the value
     * that gets stored.
     */
    private fun setupHttpIpAddresses() {
        val ipPreference = findPreference<DropDownPreference>("http_proxy_host")!!
        ipPreference.entries = allHttpAddresses as Array<CharSequence>
        ipPreference.entryValues = allHttpAddresses as Array<CharSequence>
    }

    /**
     * Shows the current port as the summary; later edits are picked up by
     * onSharedPreferenceChanged.
     */
    private fun setupHttpPort() {
        val portPreference = findPreference<EditTextPreference>("http_proxy_port")!!
        portPreference.summary = portPreference.text
    }

    private fun setupSocksIpAddresses() {
        val ipPreference = findPreference<DropDownPreference>("socks_proxy_host")!!
        ipPreference.entries = allSocksAddresses as Array<CharSequence>
        ipPreference.entryValues = allSocksAddresses as Array<CharSequence>
    }

    private fun setupSocksPort() {
        val portPreference = findPreference<EditTextPreference>("socks_proxy_port")!!
        portPreference.summary = portPreference.text
    }

    /**
     * Only the listed username, port and password keys update a summary; any other key, such as
     * the auth switches or the host dropdowns, is ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // Update the summary text of the preferences
        when (key) {
            "http_proxy_username",
            "http_proxy_port",
            "socks_proxy_username",
            "socks_proxy_port" -> {
                val preference = findPreference<EditTextPreference>(key)!!
                preference.summary = preference.text
            }
            "http_proxy_password",
            "socks_proxy_password" -> {
                val preference = findPreference<EditTextPreference>(key)!!
                preference.summary =
                    "*".repeat(if (preference.text.isNullOrEmpty()) 0 else preference.text!!.length)
            }
        }
    }
}
