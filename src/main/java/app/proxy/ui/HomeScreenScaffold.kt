package app.proxy.ui

import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll

import app.ui.shared.ProxyConfig

import kotlinx.coroutines.CoroutineScope

// Scaffold of the home screen, tied to the top bar's scroll behavior
@OptIn(ExperimentalMaterial3Api::class)
class HomeScreenScaffold(
    val topAppBarScrollBehavior: TopAppBarScrollBehavior,
    val coroutineScope: CoroutineScope,
    val drawerState: DrawerState,
    val titleState: MutableState<Any?>,
    val subtitleState: MutableState<Any?>,
    val snackbarHostState: SnackbarHostState,
    val headerStyle: ProxyConfig,
    val title: String,
    val subtitle: String,
    val footerStyle: ProxyConfig,
    val footerText: String,
    val actionLabel: String,
    val cardStyle: ProxyConfig,
    val cardTitle: String,
    val searchQueryState: MutableState<Any?>,
    val proxyEnabledState: MutableState<Any?>,
    val showAdDialogState: MutableState<Any?>,
    val selectedTabState: MutableState<Any?>,
    val menuExpandedState: MutableState<Any?>,
    val showDeleteDialogState: MutableState<Any?>,
    val permissionGrantedState: MutableState<Any?>,
    val connectingState: MutableState<Any?>,
    val showSubscribeState: MutableState<Any?>
) {
    /**
     * The operator lets an instance be called like a composable, as scaffold(), from inside a
     * composition.
     */
    @Composable
    operator fun invoke() {
        // The same scroll behaviour object drives both the nested scroll connection and the top
        // bar slot, so content scrolling reaches the bar. Each slot passes currentComposer and 0
        // on to the lambda it builds. innerPadding is the space the bars occupy, and it is handed
        // on as the first argument.
        Scaffold(
            modifier = Modifier.nestedScroll(topAppBarScrollBehavior.nestedScrollConnection),
            topBar = {
                androidx.compose.foundation.contextmenu.m(topAppBarScrollBehavior, 4, coroutineScope, drawerState)
                    .invoke(currentComposer, 0)
            },
            bottomBar = {
                androidx.compose.foundation.text.input.internal.selection.j(titleState, subtitleState, 9)
                    .invoke(currentComposer, 0)
            },
            snackbarHost = {
                androidx.compose.runtime.snapshots.e(snackbarHostState, 5)
                    .invoke(currentComposer, 0)
            }
        ) { innerPadding ->
            ProxyContentLambda(
                headerStyle = headerStyle,
                title = title,
                subtitle = subtitle,
                snackbarHostState = snackbarHostState,
                footerStyle = footerStyle,
                footerText = footerText,
                actionLabel = actionLabel,
                cardStyle = cardStyle,
                cardTitle = cardTitle,
                searchQueryState = searchQueryState,
                proxyEnabledState = proxyEnabledState,
                showAdDialogState = showAdDialogState,
                selectedTabState = selectedTabState,
                menuExpandedState = menuExpandedState,
                showDeleteDialogState = showDeleteDialogState,
                permissionGrantedState = permissionGrantedState,
                connectingState = connectingState,
                showSubscribeState = showSubscribeState
            ).invoke(innerPadding, currentComposer, 0)
        }
    }
}
