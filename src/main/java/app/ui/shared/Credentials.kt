/*
 * Holds an optional username and password; either may be null.
 */
package app.ui.shared

data class Credentials(
    val username: String?,
    val password: String?
)
