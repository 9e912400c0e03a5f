/*
 * Holds the proxy dialog's form as Compose state seeded from a ProxyConfig, with an error flag and
 * message pair for the IP, port, username and password fields. validate runs the checks in a fixed
 * order: IP syntax, local address, port parsing, port availability, then credentials. It stops at
 * the first failure and returns false. Checks that passed clear their own errors, while checks
 * that were not reached keep whatever error state they had before.
 */
package app.proxy.ui

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import app.services.NetworkUtils
import app.ui.shared.ProxyConfig
import com.google.common.net.InetAddresses
import com.daldalix.everyproxy.R

/**
 * Nothing here writes back to a ProxyConfig, so the caller has to build one from these states once
 * validate returns true.
 */
class ProxyFormState(proxy: ProxyConfig) {
    val ipAddress = mutableStateOf(proxy.ipAddress)
    val portText = mutableStateOf(proxy.port.toString())
    val powerSaveEnabled = mutableStateOf(proxy.powerSaveEnabled)
    val autoStartEnabled = mutableStateOf(proxy.autoStartEnabled)
    val basicAuthenticationEnabled = mutableStateOf(proxy.basicAuthenticationEnabled)
    val username = mutableStateOf(proxy.credentials?.username)
    val password = mutableStateOf(proxy.credentials?.password)
    val networkBridgeEnabled = mutableStateOf(proxy.networkBridgeEnabled)

    val ipError = mutableStateOf(false)
    val ipErrorMessage = mutableStateOf<String?>(null)

    val portError = mutableStateOf(false)
    val portErrorMessage = mutableStateOf<String?>(null)

    val usernameError = mutableStateOf(false)
    val usernameErrorMessage = mutableStateOf<String?>(null)

    val passwordError = mutableStateOf(false)
    val passwordErrorMessage = mutableStateOf<String?>(null)

    fun validate(context: Context): Boolean {
        // IP Address Validation (IP literal or localhost)
        ipError.value = (ipAddress.value != "localhost") && !InetAddresses.isInetAddress(ipAddress.value)
        if (ipError.value) {
            ipErrorMessage.value = context.getString(R.string.proxy_dialog_error_invalid_ip_address)
            return false
        } else {
            ipError.value = false
            ipErrorMessage.value = null
        }
        // Check If Address is Local
        if(!NetworkUtils.isLocalAddress(ipAddress.value)) {
            // Reached only for a syntactically valid address; the same flag is set again, with a
            // different message, when NetworkUtils.isLocalAddress rejects it.
            ipError.value = true
            ipErrorMessage.value = context.getString(R.string.proxy_dialog_error_ip_address_not_available)
            return false
        }else{
            ipError.value = false
            ipErrorMessage.value = null
        }



        // Port Validation
        try {
            // Only checks that the text parses as an Int, so "8080" passes while "" or "80a"
            // throws NumberFormatException.
            portText.value.toInt() // throws if invalid
            portError.value = false
            portErrorMessage.value = null
        } catch (e: NumberFormatException) {
            portError.value = true
            portErrorMessage.value = context.getString(R.string.proxy_dialog_error_invalid_port)
            return false
        }

        // Port Available Check
        if(!NetworkUtils.isPortAvailable(portText.value.toInt())) {
            // Reached only after the port text parsed, so the repeated toInt in the condition
            // cannot throw.
            portError.value = true
            portErrorMessage.value = context.getString(R.string.proxy_dialog_error_port_unavailable)
            return false
        }else{
            portError.value = false
            portErrorMessage.value = null
        }

        // Username and Password Validation
        if(isBasicAuthenticationEnabled() == true) {
            // The username is checked before the password, so when both are empty only the
            // username error shows; null and "" both fail.
            if (username.value.isNullOrEmpty()) {
                usernameError.value = true
                usernameErrorMessage.value =
                    context.getString(R.string.proxy_dialog_basic_authentication_username_error)
                return false
            } else {
                usernameError.value = false
                usernameErrorMessage.value = null
            }
            if (password.value.isNullOrEmpty()) {
                passwordError.value = true
                passwordErrorMessage.value =
                    context.getString(R.string.proxy_dialog_basic_authentication_password_error)
                return false
            } else {
                passwordError.value = false
                passwordErrorMessage.value = null
            }
        }else{
            // With authentication off, old credential errors are cleared even though the username
            // and password fields keep their values.
            usernameError.value = false
            usernameErrorMessage.value = null
            passwordError.value = false
            passwordErrorMessage.value = null
        }
        return true
    }

    /**
     * Declared nullable; validate compares the result with true, so null counts as disabled.
     */
    fun isBasicAuthenticationEnabled(): Boolean? {
        return basicAuthenticationEnabled.value
    }
}
