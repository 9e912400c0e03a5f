/*
 * Stand-in for an ads SDK internal (the SDK is not rebuilt here): only the members this app calls.
 */
package app.webbridge

import android.content.Context

class DeviceAttestation(private val context: Context) {
    /** Hands the attestation request to the device; here it is only recorded. */
    fun attest(bridge: WebMessageBridge?) {
        requests.add(bridge)
    }

    companion object {
        /** The requests that reached the device, oldest first. */
        val requests = ArrayList<WebMessageBridge?>()
    }
}
