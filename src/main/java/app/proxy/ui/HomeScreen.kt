/*
 * Builds the home screen as one composable that holds every dialog flag and the error text as
 * remembered state, and passes setter lambdas for them down to the drawer and the top app bar.
 * Children never open dialogs themselves: they flip a flag through a callback, HomeScreen
 * recomposes, and the matching dialog is drawn over the drawer. The default HTTP, SOCKS and PAC
 * configs are read from the settings repository on each recomposition and handed to the app bar
 * with ready-made start-failure messages. Three effects start once on entering composition: a
 * screen-view analytics event and two subscription flow collectors.
 */
package app.proxy.ui

import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.google.firebase.analytics.FirebaseAnalytics
import com.daldalix.everyproxy.EveryProxyApplication
import com.daldalix.everyproxy.R
import app.ui.shared.ProxyType

/**
 * Contains the entire homepage of the app. Serves as the highest level coordinator.
 * Flips state when dealing with UI elements and dialogs that need
 * user input. Watches and updates information being presented to user.
 *
 */

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen() {
    val context              = LocalContext.current
    val scope                = rememberCoroutineScope()
    val analytics            = FirebaseAnalytics.getInstance(context)
    // The cast needs the application object to be this app's Application subclass; any other type
    // throws ClassCastException.
    val appState             = context.applicationContext as EveryProxyApplication
    val settingsStore        = appState.proxySharedPreferencesRepository
    val subscriptionProvider = appState.subscriptionRepository


    // Pull default proxy values from the settings store
    val httpProxy             = settingsStore.defaultProxyFor(ProxyType.HTTP)
    // These reads are not wrapped in remember, so they run on every recomposition; closing an edit
    // dialog changes a flag read here, and the value returned after a save is then used.
    val httpDefault           = httpProxy.details
    val socksProxy            = settingsStore.defaultProxyFor(ProxyType.SOCKS)
    val socksDefault          = socksProxy.details
    val pacProxy              = settingsStore.defaultProxyFor(ProxyType.PAC)
    val pacDefault            = pacProxy.details

    // stringResource is composable, so the failure texts are resolved here and handed down as
    // plain strings. HTTP and SOCKS defaults must have a non-null bridgeName, or the !! throws
    // during composition; PAC has no bridge message.
    val httpBridgeStartFailed = stringResource(R.string.error_dialog_failed_to_start, httpDefault.bridgeName!!)
    val httpStartFailed       = stringResource(R.string.error_dialog_failed_to_start, httpDefault.name)
    val socksBridgeStartFailed = stringResource(R.string.error_dialog_failed_to_start, socksDefault.bridgeName!!)
    val socksStartFailed      = stringResource(R.string.error_dialog_failed_to_start, socksDefault.name)
    val pacStartFailed        = stringResource(R.string.error_dialog_failed_to_start, pacDefault.name)

    val drawerState           = rememberDrawerState(initialValue = DrawerValue.Closed)
    val snackbarHostState     = remember { SnackbarHostState() }
    val scrollBehavior        = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    // Title and message are separate from showErrorDialog. ErrorDialog shows whatever they hold
    // while the flag is true, and closing clears only the flag, so the old text stays until it is
    // overwritten.
    var errorTitle            by remember { mutableStateOf("") }
    var errorMessage          by remember { mutableStateOf("") }
    var showErrorDialog       by remember { mutableStateOf(false) }
    var showAllIPs            by remember { mutableStateOf(false) }
    var showSubscribeDialog   by remember { mutableStateOf(false) }
    var showThankYouDialog    by remember { mutableStateOf(false) }
    var showHttpEdit          by remember { mutableStateOf(false) }
    var showSocksEdit         by remember { mutableStateOf(false) }
    var showPacEdit           by remember { mutableStateOf(false) }
    var showHttpView          by remember { mutableStateOf(false) }
    var showSocksView         by remember { mutableStateOf(false) }
    var showPacView           by remember { mutableStateOf(false) }
    // Starts true, so ads show until the subscription flow first emits.
    var showAds               by remember { mutableStateOf(true) }

    // A Unit key runs each effect once when HomeScreen enters composition and cancels it when
    // HomeScreen leaves; the two collectors below stay suspended for as long as the screen is
    // shown.
    LaunchedEffect(Unit) {
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, null)
    }
    LaunchedEffect(Unit) {
        // Each emission overwrites the flag, so a false emission closes an open thank-you dialog
        // just as its close button does.
        subscriptionProvider.showThankYou.collect { showThankYouDialog = it }
    }
    LaunchedEffect(Unit) {
        // Ads are shown exactly when the flow reports no subscription.
        subscriptionProvider.isSubscribed.collect { showAds = !it }
    }

    // Each dialog is composed only while its flag is true; its close callback clears the flag and
    // the next recomposition drops it.
    if (showAllIPs) {
        AllIPAddressesDialog(onClose = { showAllIPs = false })
    }

    if (showSubscribeDialog) {
        SubscribeDialog(onClose = { showSubscribeDialog = false })
    }

    if (showThankYouDialog) {
        SubscribeThankYouDialog(onClose = { showThankYouDialog = false })
    }

    if (showErrorDialog) {
        ErrorDialog(
            errorTitle   = errorTitle,
            errorMessage = errorMessage,
            onClose      = { showErrorDialog = false }
        )
    }

    // The default is read again when the dialog opens instead of reusing httpProxy from above.
    // onSave persists the proxy and then closes, while onCancel only closes. The SOCKS and PAC
    // blocks differ only in type and flag.
    if (showHttpEdit) {
        val httpProxy = settingsStore.defaultProxyFor(ProxyType.HTTP)
        ProxyEditDialog(
            proxy     = httpProxy,
            onCancel  = { showHttpEdit = false },
            onSave    = { proxy ->
                settingsStore.saveProxy(proxy)
                showHttpEdit = false
            },
            snackbarHostState = snackbarHostState,
        )
    }

    if (showSocksEdit) {
        val socksProxy = settingsStore.defaultProxyFor(ProxyType.SOCKS)
        ProxyEditDialog(
            proxy     = socksProxy,
            onCancel  = { showSocksEdit = false },
            onSave    = { proxy ->
                settingsStore.saveProxy(proxy)
                showSocksEdit = false
            },
            snackbarHostState = snackbarHostState,
        )
    }

    if (showPacEdit) {
        val pacProxy = settingsStore.defaultProxyFor(ProxyType.PAC)
        ProxyEditDialog(
            proxy     = pacProxy,
            onCancel  = { showPacEdit = false },
            onSave    = { proxy ->
                settingsStore.saveProxy(proxy)
                showPacEdit = false
            },
            snackbarHostState = snackbarHostState,
        )
    }

    if (showHttpView) {
        val httpProxy = settingsStore.defaultProxyFor(ProxyType.HTTP)
        ProxyViewDialog(
            proxy     = httpProxy,
            onClose   = { showHttpView = false },
        )
    }

    if (showSocksView) {
        val socksProxy = settingsStore.defaultProxyFor(ProxyType.SOCKS)
        ProxyViewDialog(
            proxy     = socksProxy,
            onClose   = { showSocksView = false },
        )
    }

    // PAC uses its own view dialog, while HTTP and SOCKS share ProxyViewDialog.
    if (showPacView) {
        val pacProxy = settingsStore.defaultProxyFor(ProxyType.PAC)
        PacProxyViewDialog(
            proxy     = pacProxy,
            onClose   = { showPacView = false },
        )
    }

    // The drawer and the app bar share drawerState and scope, so either can open or close the same
    // drawer. The proxy and message arguments are positional among named ones; Kotlin allows that
    // only when each sits at its own parameter's position, so their order must match
    // TopNavigationAppBar's signature.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent   = {
            NavigationDrawerItems(
                scope      = scope,
                drawerState = drawerState,
                context    = context,
                setShowAllIPAddressesDialog = { show -> showAllIPs = show },
                setShowSubscribe            = { show -> showSubscribeDialog = show }
            )
        },
        content         = {
            TopNavigationAppBar(
                scrollBehavior             = scrollBehavior,
                scope            = scope,
                drawerState      = drawerState,
                showAds          = showAds,
                setShowSubscribe = { show -> showSubscribeDialog = show },
                snackbarHostState      = snackbarHostState,
                httpProxy,
                httpBridgeStartFailed,
                httpStartFailed,
                socksProxy,
                socksBridgeStartFailed,
                socksStartFailed,
                pacProxy,
                pacStartFailed,
                setShowHttpEdit            = { show -> showHttpEdit = show },
                setShowSocksEdit           = { show -> showSocksEdit = show },
                setShowPacEdit             = { show -> showPacEdit = show },
                setErrorTitle              = { title -> errorTitle = title },
                setErrorMessage            = { msg  -> errorMessage = msg },
                setShowErrorDialog         = { show -> showErrorDialog = show },
                setShowHttpView            = { show -> showHttpView = show },
                setShowSocksView           = { show -> showSocksView = show },
                setShowPacView             = { show -> showPacView = show },
            )
        }
    )
}
