/*
 * Builds the home screen's Material 3 layout from state the caller passes in. It has a top app bar
 * whose menu button opens the navigation drawer, a bottom bar that shows the banner ad only while
 * showAdsState holds true, a snackbar host, and the proxy content. The constructor only stores
 * references, and nothing is drawn until invoke() is called during composition. The proxy
 * settings, failure messages and dialog states are not read here. They are passed in order to
 * ProxyContentLambda, whose invoke receives the Scaffold's innerPadding and the current composer.
 */
package app.proxy.ui

import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldalix.everyproxy.R
import kotlinx.coroutines.launch

import app.ui.shared.ProxyConfig

import kotlinx.coroutines.CoroutineScope

// Scaffold of the home screen, tied to the top bar's scroll behavior
@OptIn(ExperimentalMaterial3Api::class)
class HomeScreenScaffold(
    val topAppBarScrollBehavior: TopAppBarScrollBehavior,
    val coroutineScope: CoroutineScope,
    val drawerState: DrawerState,
    val showAdsState: MutableState<Any?>,
    val showSubscribeState: MutableState<Any?>,
    val snackbarHostState: SnackbarHostState,
    val httpProxy: ProxyConfig,
    val httpBridgeStartFailed: String,
    val httpStartFailed: String,
    val socksProxy: ProxyConfig,
    val socksBridgeStartFailed: String,
    val socksStartFailed: String,
    val pacProxy: ProxyConfig,
    val pacStartFailed: String,
    val showHttpEditState: MutableState<Any?>,
    val showHttpViewState: MutableState<Any?>,
    val errorTitleState: MutableState<Any?>,
    val errorMessageState: MutableState<Any?>,
    val showErrorDialogState: MutableState<Any?>,
    val showSocksEditState: MutableState<Any?>,
    val showSocksViewState: MutableState<Any?>,
    val showPacEditState: MutableState<Any?>,
    val showPacViewState: MutableState<Any?>
) {
    /**
     * A compile-time constant, so it is readable without an instance; it is the only ad unit the
     * bottom bar passes to ConditionalBannerAd.
     */
    companion object {
        /** The home screen's banner ad unit. */
        const val AD_UNIT_ID = "home-screen-banner"
    }

    /**
     * As an operator, an instance is called like a composable function, e.g. homeScreenScaffold().
     * Each recomposition rebuilds the Scaffold from the current values of the stored states. The
     * drawer is opened through coroutineScope because DrawerState.open is a suspend function.
     */
    @Composable
    operator fun invoke() {
        // The same scroll behaviour object drives both the nested scroll connection and the top
        // bar slot, so content scrolling reaches the bar. innerPadding is the space the bars
        // occupy, and it is handed on as the first argument.
        Scaffold(
            modifier = Modifier.nestedScroll(topAppBarScrollBehavior.nestedScrollConnection),
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.app_name)) },
                    navigationIcon = {
                        IconButton(
                            onClick = { coroutineScope.launch { drawerState.open() } },
                            modifier = Modifier.testTag("DrawerButton")
                        ) {
                            // The content description comes from a string resource, so screen
                            // readers announce the menu button in the app's language.
                            Icon(painterResource(R.drawable.baseline_menu_24), contentDescription = stringResource(R.string.menu))
                        }
                    },
                    scrollBehavior = topAppBarScrollBehavior
                )
            },
            bottomBar = {
                // The fallback banner's tap opens the subscribe dialog.
                if (showAdsState.value == true) {
                    // The check is == true because showAdsState holds Any?, so null, false or any
                    // non-Boolean value hides the bottom bar entirely. ConditionalBannerAd still
                    // applies its own ad-free check, so true here does not guarantee that an ad
                    // appears.
                    ConditionalBannerAd(adUnitId = AD_UNIT_ID, adFreeFallbackOnClick = { showSubscribeState.value = true })
                }
            },
            snackbarHost = {
                SnackbarHost(snackbarHostState)
            }
        ) { innerPadding ->
            ProxyContentLambda(
                httpProxy,
                httpBridgeStartFailed,
                httpStartFailed,
                snackbarHostState,
                socksProxy,
                socksBridgeStartFailed,
                socksStartFailed,
                pacProxy,
                pacStartFailed,
                showHttpEditState,
                showHttpViewState,
                errorTitleState,
                errorMessageState,
                showErrorDialogState,
                showSocksEditState,
                showSocksViewState,
                showPacEditState,
                showPacViewState
            ).invoke(innerPadding, currentComposer, 0)
        }
    }
}
