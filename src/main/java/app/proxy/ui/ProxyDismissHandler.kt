package app.proxy.ui

import androidx.compose.runtime.MutableState
import proxy.settings.ProxySettingsStore
import app.ui.shared.ProxyConfig

/**
 * Closes the dialog and saves the given proxy config.
 */
class ProxyDismissHandler(
    private val proxySettingsStore: ProxySettingsStore,
    private val showDialog: MutableState<Boolean>
) : (ProxyConfig) -> Unit {
    /**
     * The dialog flag is cleared before the save call, so the dialog closes even if saving throws.
     */
    override fun invoke(proxy: ProxyConfig) {
        // Hide the dialog, then save the proxy config
        showDialog.value = false
        proxySettingsStore.saveProxy(proxy)
    }
}
