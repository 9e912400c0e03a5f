package app.proxy.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import app.ui.shared.ProxyConfig
import com.daldalix.everyproxy.service.EveryProxyService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ProxyToggleAction(
    private val scope: CoroutineScope,
    private val cardState: MutableState<ProxyViewFlags>,
    private val currentProxyConfig: ProxyConfig,
    private val snackbarHostState: SnackbarHostState,
    private val hostTxt: String,
    private val portTxt: String,
    private val pacUrl: String,
    private val context: Context,
    private val exceptions: String,
    private val domains: String,
    private val localService: EveryProxyService?,
    private val hostWarning: String,
    private val ipWarning: String,
    private val hostFl: (Throwable) -> Unit,
    private val ipFl: (Throwable) -> Unit,
    private val exIpFl: String,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // The switch and the edit and view buttons are disabled before the save starts, and stay
        // so while it runs.
        val st = cardState.value
        st.switchEnabled.value = false
        st.editEnabled.value = false
        st.viewEnabled.value = false
        // The save runs on the IO dispatcher, and invoke returns before it finishes.
        scope.launch(Dispatchers.IO) {
            ProxyErrorHandler(
                enabled,
                currentProxyConfig,
                snackbarHostState,
                hostTxt,
                portTxt,
                pacUrl,
                context,
                exceptions,
                domains,
                localService,
                cardState,
                scope,
                hostWarning,
                ipWarning,
                hostFl,
                ipFl,
                exIpFl,
            ).run()
        }
    }
}
