/*
 * Describes one proxy setup: its type, details, address and port, plus optional feature flags and
 * credentials.
 */
package app.ui.shared

data class ProxyConfig(
    val type: ProxyType,
    val details: ProxyDetails,
    val ipAddress: String,
    val port: Int,
    val powerSaveEnabled: Boolean?,
    val autoStartEnabled: Boolean?,
    val basicAuthenticationEnabled: Boolean?,
    val credentials: Credentials?,
    val networkBridgeEnabled: Boolean?
) {
    constructor(
        type: ProxyType,
        details: ProxyDetails,
        port: Int
    ) : this(type, details, "127.0.0.1", port, null, null, null, null, null)
}
