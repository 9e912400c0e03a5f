/*
 * Drives the HTTP card's edit dialog on the Compose home screen. A valid save must reach the
 * stored settings and the next start, each invalid field must block saving with its own message,
 * Test must only validate, and Cancel must discard. saveHttp resets the HTTP settings to a
 * loopback address, a free port, and power save and basic auth off. openEdit then launches the
 * screen and waits for the Port label. Fields are found by label and scrolled to before use, since
 * performScrollTo is applied to every field and button the tests touch.
 */
package com.daldalix.everyproxy

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import app.ui.shared.Credentials
import app.ui.shared.ProxyConfig
import app.ui.shared.ProxyType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppHost
import testsupport.shown
import testsupport.Net
import java.net.ServerSocket
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class ProxyEditDialogTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = AppHost()
    private val app get() = host.app
    private val store get() = app.proxySharedPreferencesRepository

    private fun saveHttp(change: (ProxyConfig) -> ProxyConfig = { it }): ProxyConfig {
        store.saveProxy(change(store.getProxySettings(ProxyType.HTTP).copy(
            ipAddress = Net.LOOPBACK, port = Net.freePort(), powerSaveEnabled = false,
            basicAuthenticationEnabled = false, credentials = Credentials("", "")
        )))
        // Returns the settings read back from the store, which later equality checks compare
        // against.
        return store.getProxySettings(ProxyType.HTTP)
    }

    /** Opens the HTTP card's edit dialog on a fresh home screen. */
    private fun openEdit() {
        host.launch()
        compose.onNodeWithTag("HTTPEditButton").performClick()
        // The dialog counts as open once a "Port" label is shown.
        compose.waitUntil(5000) { shown("Port") }
    }

    private fun shown(text: String) = compose.shown(text)
    /**
     * Matching on hasSetTextAction as well as the label picks the editable field, not a plain text
     * node with the same words.
     */
    private fun field(label: String): SemanticsNodeInteraction = compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo()
    /**
     * Takes the third toggleable node inside the dialog as the basic-auth checkbox. Adding or
     * reordering toggles before it changes what this clicks.
     */
    private fun basicAuthCheckbox() = compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))[2].performScrollTo()
    private fun save() = compose.onNodeWithTag("HTTPProxyEditSave").performScrollTo().performClick()
    private fun button(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun savedEditsReachTheSettingsAndTheNextStart() {
        saveHttp()
        // The port typed into the dialog; the Socket connect at the end shows the started proxy
        // listens on it.
        val port = Net.freePort()
        openEdit()
        field("Port").performTextReplacement(port.toString())
        basicAuthCheckbox().performClick()
        field("Username").performTextReplacement("alice")
        field("Password").performTextReplacement("secret")
        save()
        // The dialog counts as closed once the "Port" label is gone.
        compose.waitUntil(5000) { !shown("Port") }

        val saved = store.getProxySettings(ProxyType.HTTP)
        assertEquals(port, saved.port)
        assertEquals(true, saved.basicAuthenticationEnabled)
        assertEquals(Credentials("alice", "secret"), saved.credentials)

        // The switch enables only after the card has bound the service.
        compose.waitUntil(5000) {
            compose.onAllNodes(hasTestTag("HTTPSwitch") and androidx.compose.ui.test.isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithTag("HTTPSwitch").performClick()
        compose.waitUntil(5000) { host.service.isProxyRunning(saved) }
        // The connect succeeds only if something listens on port; the socket is closed straight
        // away.
        Socket(Net.LOOPBACK, port).close()
    }

    @Test
    fun eachInvalidFieldShowsItsMessageAndSavesNothing() {
        ServerSocket(0).use { taken ->
            val cases: List<Pair<() -> Any, String>> = listOf(
                { saveHttp { it.copy(ipAddress = "not-an-address") }; openEdit() } to "Not a valid IP address",
                { saveHttp { it.copy(ipAddress = "203.0.113.7") }; openEdit() } to "Not an address of this device",
                { saveHttp(); openEdit(); field("Port").performTextReplacement("80a") } to "Not a valid port",
                { saveHttp(); openEdit(); field("Port").performTextReplacement(taken.localPort.toString()) } to "This port is in use",
                { saveHttp(); openEdit(); basicAuthCheckbox().performClick() } to "Enter a username",
                { saveHttp(); openEdit(); basicAuthCheckbox().performClick(); field("Username").performTextReplacement("bob") } to
                    "Enter a password",
            )
            for ((arrange, message) in cases) {
                arrange()
                // The snapshot is taken after arranging, and a rejected save must leave it
                // unchanged.
                val before = store.getProxySettings(ProxyType.HTTP)
                save()
                compose.waitUntil(5000) { shown(message) }
                assertEquals(before, store.getProxySettings(ProxyType.HTTP))
            }
        }
    }

    @Test
    fun testShowsItsSnackbarOnlyForAValidFormAndCancelSavesNothing() {
        val before = saveHttp()
        openEdit()
        field("Port").performTextReplacement("80a")
        button("Test")
        compose.waitUntil(5000) { shown("Not a valid port") }
        // An invalid form shows the field error and never the success snackbar.
        assertFalse(shown("The settings are valid"))

        field("Port").performTextReplacement(Net.freePort().toString())
        button("Test")
        compose.waitUntil(5000) { shown("The settings are valid") }

        button("Cancel")
        compose.waitUntil(5000) { !shown("Port") }
        // Cancel closes the dialog, and the settings still equal what saveHttp returned.
        assertEquals(before, store.getProxySettings(ProxyType.HTTP))
        assertTrue(shown("HTTP Proxy"))
    }
}
