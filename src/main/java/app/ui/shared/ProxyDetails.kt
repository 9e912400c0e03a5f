/*
 * Holds a proxy's name and description, plus an optional bridge name.
 */
package app.ui.shared

data class ProxyDetails(
    val name: String,
    val description: String,
    val bridgeName: String?
)
