/*
 * Suspending run stores NetworkUtils.getLocalHostAddresses() in resultState, replacing its
 * previous value.
 */
package app.proxy.ui

import androidx.compose.runtime.MutableState

import app.services.NetworkUtils

class StateUpdateCoroutine(
    val variant: Int,
    val resultState: MutableState<Any?>
) {
    suspend fun run() {
        resultState.value = NetworkUtils.getLocalHostAddresses()
    }
}
