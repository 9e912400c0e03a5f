package app.proxy.ui

import androidx.compose.runtime.mutableStateOf

internal class ProxyViewFlags {
    val isStarted = mutableStateOf(false)
    val isLoading = mutableStateOf(false)
    val isIdle = mutableStateOf(true)
    val hasError = mutableStateOf(false)

    /**
     * reset() leaves isStarted true, unlike a fresh instance where it starts false.
     */
    fun reset() {
        isStarted.value = true
        isLoading.value = false
        isIdle.value = true
        hasError.value = false
    }
}
