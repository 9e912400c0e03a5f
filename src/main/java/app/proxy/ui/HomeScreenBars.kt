package app.proxy.ui

import android.content.Context
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.shared.ProxyConfig
import kotlinx.coroutines.CoroutineScope

/** A state whose reads and writes are HomeScreen's value and callback. */
class CallbackState(private val read: () -> Any?, private val write: (Any?) -> Unit) : MutableState<Any?> {
    override var value: Any?
        get() = read()
        set(value) = write(value)

    override fun component1(): Any? = value
    override fun component2(): (Any?) -> Unit = write
}

private fun flag(set: (Boolean) -> Unit) = CallbackState({ false }) { set(it as Boolean) }

/** The drawer: ComposeContentLambda kind 0 with HomeScreen's two flag callbacks. */
@Composable
fun NavigationDrawerItems(
    scope: CoroutineScope,
    drawerState: DrawerState,
    context: Context,
    setShowAllIPAddressesDialog: (Boolean) -> Unit,
    setShowSubscribe: (Boolean) -> Unit,
) {
    ModalDrawerSheet {
        ComposeContentLambda(scope, drawerState, context, flag(setShowAllIPAddressesDialog), flag(setShowSubscribe), 0)
            .invoke(this)
    }
}

/** The scaffold with the top bar, the three proxy cards and the ad banner, wired to HomeScreen's callbacks. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopNavigationAppBar(
    scrollBehavior: TopAppBarScrollBehavior,
    scope: CoroutineScope,
    drawerState: DrawerState,
    showAds: Boolean,
    setShowSubscribe: (Boolean) -> Unit,
    snackbarHostState: SnackbarHostState,
    httpProxy: ProxyConfig,
    httpBridgeStartFailed: String,
    httpStartFailed: String,
    socksProxy: ProxyConfig,
    socksBridgeStartFailed: String,
    socksStartFailed: String,
    pacProxy: ProxyConfig,
    pacStartFailed: String,
    setShowHttpEdit: (Boolean) -> Unit,
    setShowSocksEdit: (Boolean) -> Unit,
    setShowPacEdit: (Boolean) -> Unit,
    setErrorTitle: (String) -> Unit,
    setErrorMessage: (String) -> Unit,
    setShowErrorDialog: (Boolean) -> Unit,
    setShowHttpView: (Boolean) -> Unit,
    setShowSocksView: (Boolean) -> Unit,
    setShowPacView: (Boolean) -> Unit,
) {
    HomeScreenScaffold(
        scrollBehavior, scope, drawerState,
        CallbackState({ showAds }) {}, flag(setShowSubscribe),
        snackbarHostState,
        httpProxy, httpBridgeStartFailed, httpStartFailed,
        socksProxy, socksBridgeStartFailed, socksStartFailed,
        pacProxy, pacStartFailed,
        flag(setShowHttpEdit), flag(setShowHttpView),
        CallbackState({ null }) { setErrorTitle(it as String? ?: "") },
        CallbackState({ null }) { setErrorMessage(it as String? ?: "") },
        flag(setShowErrorDialog),
        flag(setShowSocksEdit), flag(setShowSocksView),
        flag(setShowPacEdit), flag(setShowPacView),
    ).invoke()
}
