/*
 * Closes the given DrawerState, suspending until its close animation finishes.
 */
package app.proxy.ui

import androidx.compose.material3.DrawerState

class CloseDrawerAction(
    val kind: Int,
    val drawerState: DrawerState,
) {
    suspend operator fun invoke() {
        drawerState.close()
    }
}
