/*
 * Stand-in for an ads SDK internal (the SDK is not rebuilt here): only the members this app calls.
 */
package app.webbridge

import android.content.Context

object AttestationRegistry {
    /** An attestation mechanism the SDK knows, and whether it is on. */
    class Mechanism(private val enabled: Boolean) {
        fun isEnabled() = enabled
    }

    /** The mechanisms by name; the SDK fills it when it starts. */
    val mechanisms = HashMap<String, Mechanism>()

    fun getInstance(context: Context): AttestationRegistry = this
}
