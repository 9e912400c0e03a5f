package app.proxy.ui

import androidx.compose.runtime.mutableStateOf

internal class ProxyViewFlags {
    val switchEnabled = mutableStateOf(false)
    val switchChecked = mutableStateOf(false)
    val editEnabled = mutableStateOf(true)
    val viewEnabled = mutableStateOf(false)

    /**
     * reset() leaves switchEnabled true, unlike a fresh instance where it starts false.
     */
    fun reset() {
        switchEnabled.value = true
        switchChecked.value = false
        editEnabled.value = true
        viewEnabled.value = false
    }
}
