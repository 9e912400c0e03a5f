/*
 * Turns a help-menu selection into a browser launch for a click handler, since the class is itself
 * a no-argument function. The constructor fixes the coroutine scope, context, drawer state and
 * index, and each call to invoke reuses them to close the drawer and start a view intent for one
 * fixed address.
 */
package app.proxy.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Closes the navigation drawer and opens the web page chosen by [linkIndex]. */
class HelpLinkAction(private val scope: CoroutineScope, private val context: Context, private val drawerState: DrawerState, private val linkIndex: Int) : () -> Unit {
    /**
     * The index is read on every call, so one instance always opens the same page however often it
     * is invoked.
     */
    override fun invoke() {
        // Indices 0 to 5 each pick a fixed help address; any other value, including negatives such
        // as -1 or larger ones such as 9, falls to the else branch and opens the app's store
        // listing.
        when (linkIndex) {
            0 -> {
                // Launch returns at once, so the drawer animation runs in the scope while
                // startActivity proceeds without waiting for it.
                scope.launch { drawerState.close() }
                // The intent names no target app, so Android picks whichever app handles the
                // address; with none installed, startActivity throws ActivityNotFoundException.
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.vendor-site.example/tutorials")
                    )
                )
            }

            1 -> {
                scope.launch { drawerState.close() }
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.vendor-site.example/how-to-use-the-app")
                    )
                )
            }

            2 -> {
                scope.launch { drawerState.close() }
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.vendor-site.example/frequently-asked-questions")
                    )
                )
            }

            3 -> {
                scope.launch { drawerState.close() }
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.vendor-site.example/troubleshooting")
                    )
                )
            }

            4 -> {
                scope.launch { drawerState.close() }
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.vendor-site.example/privacy")
                    )
                )
            }

            // Unlike indices 0 to 4, this opens a discussion forum rather than a page on the help
            // site.
            5 -> {
                scope.launch { drawerState.close() }
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://groups.google.com/forum/#!forum/sample-app")
                    )
                )
            }

            else -> {
                // This fallback also runs for any index outside 0 to 5.
                scope.launch { drawerState.close() }
                context.startActivity(
                    Intent(Intent.ACTION_VIEW,  Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"))
                )
            }
        }
    }
}
