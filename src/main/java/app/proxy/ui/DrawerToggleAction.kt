/*
 * A no-argument callback that closes the navigation drawer in a coroutine and flags the snackbar
 * to show.
 */
package app.proxy.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DrawerToggleAction(private val scope: CoroutineScope, private val drawerState: DrawerState, private val showSnackbarState: MutableState<Boolean>, private val variant: Int) : Function0<Unit> {
  override fun invoke() {
    scope.launch { drawerState.close() }
    // Set at once, without waiting for the drawer close launched above to finish.
    showSnackbarState.value = true
  }
}
