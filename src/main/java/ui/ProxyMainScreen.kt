/*
 * Hosts the home screen inside the app theme, forced light and without dynamic colours whatever
 * the system setting.
 */
package ui

import androidx.compose.runtime.Composable
import app.proxy.ui.HomeScreen
import app.theme.EveryProxyTheme

/** The app's screen: the home screen in the app's light theme. */
@Composable
fun ProxyMainScreen() {
    EveryProxyTheme(darkTheme = false, dynamicColor = false) {
        HomeScreen()
    }
}
