/*
 * Builds the body of a Compose column for one of two screens, chosen by kind, from four untyped
 * constructor arguments and one MutableState. The caller must pass values whose runtime types
 * match the casts of the chosen branch, because invoke unpacks them by position and a mismatch
 * throws ClassCastException during composition. Kind 0 draws the navigation drawer: link items
 * start a view intent and then close the drawer through the given coroutine scope, and two items
 * set a caller-owned Boolean flag instead. Any other kind draws the proxy details card, reads the
 * shared state on each composition to show either traffic figures or a bitmap, and calls the
 * dismiss lambda from its Close button.
 */
package app.proxy.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.core.net.toUri
import app.ui.shared.ProxyConfig
import com.daldalix.everyproxy.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Column content: kind 0 is the home screen's navigation drawer, any other kind the proxy view dialog's card.
class ComposeContentLambda(val first: Any?, val second: Any?, val third: Any?, val state: MutableState<*>, val fourth: Any?, val kind: Int) {
    /**
     * The casts to generic types such as MutableState<Boolean>, SnapshotStateList<String> and ()
     * -> Unit are unchecked because of type erasure: only the raw class is tested, so a wrong
     * element type fails later, where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Only 0 selects the drawer; any other value, for example 1 or -1, selects the card.
        when (kind) {
          0 -> {
            // Drawer mapping by position: first is the coroutine scope, second the drawer state,
            // third the context, state the ambient mode flag and fourth the privacy options flag.
            val scope = first as CoroutineScope
            val drawerState = second as DrawerState
            val context = third as Context
            val ambientModeState = state as MutableState<Boolean>
            val privacyOptionsState = fourth as MutableState<Boolean>
            // rememberScrollState keeps the scroll position across recompositions, so the drawer
            // can scroll when its items are taller than the screen.
            Column(
                        modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .verticalScroll(rememberScrollState()),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start,
          ) {
              Spacer(Modifier.height(12.dp))
              Text(stringResource(R.string.app_name),
                  style = MaterialTheme.typography.titleLarge,
                  modifier = Modifier.padding(16.dp))
              HorizontalDivider()
              Text(
                text = stringResource(R.string.help),
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.titleMedium
              )

              // A local composable declared inside the Column so it captures scope, context and
              // drawerState. Each call adds one item that opens its uri. selected is always false,
              // so no item is ever highlighted.
              @Composable
              fun NavigationDrawerItemForString(
                resId: Int,
                iconId: Int,
                uri: String
              ) {
                NavigationDrawerItem(
                  label = {
                    Text(
                      text = stringResource(resId),
                      style = MaterialTheme.typography.bodyMedium
                    )
                  },
                  selected = false,
                  onClick = {
                    scope.launch {
                        // close() is a suspend call, so it has to run inside the launched
                        // coroutine. The activity is started before close() so the intent fires
                        // without waiting for the drawer animation. With no app for the link
                        // (market: without an app store) nothing opens.
                        try {
                            // The uri string is parsed with toUri and the system picks the handler
                            // by scheme, so the https items and the market search resolve to
                            // different apps.
                            context.startActivity(Intent(Intent.ACTION_VIEW).apply {
                                data = uri.toUri()
                            })
                        } catch (e: ActivityNotFoundException) {
                        }
                        drawerState.close()
                    }
                  },
                  icon = {
                    Icon(
                      painter = painterResource(id = iconId),
                      contentDescription = null
                    )
                  }
                )
              }
              // Items appear in call order: these four links, then a divider, then the remaining
              // items.
              NavigationDrawerItemForString(R.string.quick_start_guide, R.drawable.baseline_help_24, "https://project.example/")
              NavigationDrawerItemForString(R.string.github_repository, R.drawable.baseline_code_24, "https://project.example/")
              NavigationDrawerItemForString(R.string.privacy_policy, R.drawable.baseline_policy_24, "https://project.example/")
              NavigationDrawerItemForString(R.string.view_alternatives, R.drawable.baseline_apps_24, "market://search?q=proxy")


              // The divider separates the external links from the in-app ambient mode action.
              HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

              NavigationDrawerItem(
                label = {
                  Text(
                    text = stringResource(R.string.ambient_mode),
                    style = MaterialTheme.typography.bodyMedium
                  )
                },
                selected = false,
                onClick = {
                  scope.launch {
                    // The flag is set before close() because close() suspends until the drawer
                    // animation ends and can be cancelled; in this order the flag still changes if
                    // the close is interrupted. The caller owns this state and reacts to it.
                    ambientModeState.value = true
                    drawerState.close()
                  }
                },
                icon = {
                  Icon(
                    painter = painterResource(id = R.drawable.baseline_dark_mode_24),
                    contentDescription = null
                  )
                }
              )

              // These three links behave exactly like the ones above: start the view intent, then
              // close the drawer.
              NavigationDrawerItemForString(R.string.privacy, R.drawable.baseline_privacy_tip_24, "https://docs.example/privacy")
              NavigationDrawerItemForString(R.string.terms_of_service, R.drawable.baseline_gavel_24, "https://docs.example/terms")
              NavigationDrawerItemForString(R.string.disclaimer, R.drawable.baseline_info_24, "https://docs.example/disclaimer")

              NavigationDrawerItem(
                label = {
                  Text(
                    text = stringResource(R.string.privacy_options),
                    style = MaterialTheme.typography.bodyMedium
                  )
                },
                selected = false,
                onClick = {
                  scope.launch {
                    // Nothing in this class sets the flag back to false, so the caller has to
                    // reset it before this item can change it again.
                    privacyOptionsState.value = true
                    drawerState.close()
                  }
                },
                icon = {
                  Icon(
                    painter = painterResource(id = R.drawable.baseline_security_24),
                    contentDescription = null
                  )
                }
              )


              HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
              Row(modifier = Modifier.padding(16.dp),
                  verticalAlignment = Alignment.Top,
                  horizontalArrangement = Arrangement.Start)
              {
                  Icon(
                      painter = painterResource(id = R.drawable.baseline_sync_alt_24),
                      contentDescription = "Icon"
                  )
                  // Horizontal padding of 8.dp on each side of an empty Spacer leaves a 16.dp gap
                  // between the icon and the version text.
                  Spacer(modifier = Modifier.padding(horizontal = 8.dp))
                  // The package info is looked up for this app's own package on every
                  // recomposition. With an app name of Proxy and a versionName of 1.4.0, the row
                  // reads "Proxy 1.4.0".
                  Text(
                      text = stringResource(R.string.app_name) + " " +
                              context.packageManager.getPackageInfo(context.packageName, 0).versionName
                  )
              }
            }
          }
          else -> {
              // Card mapping by position: first is the ProxyConfig, second and third are the IPv4
              // and IPv6 address lists, fourth is the dismiss callback, and state holds either
              // traffic stats or a bitmap.
              val config = first as ProxyConfig
              val ipv4Addresses = second as SnapshotStateList<String>
              val ipv6Addresses = third as SnapshotStateList<String>
              val onDismiss = fourth as () -> Unit

              Column(
                  modifier = Modifier.verticalScroll(rememberScrollState()),
                  verticalArrangement = Arrangement.Top,
                  horizontalAlignment = Alignment.Start,
              ) {
                  // The proxy name is the centred 22.sp title. The rows below are start-aligned,
                  // and each has 8.dp of side padding.
                  Text(
                      text = config.details.name,
                      modifier = Modifier
                          .padding(start = 8.dp, top = 12.dp, end = 8.dp)
                          .fillMaxWidth(),
                      fontSize = 22.sp,
                      textAlign = TextAlign.Center,
                  )
                  // config.ipAddress is passed as the format argument of the host string resource.
                  // The port row below does the same with config.port.
                  Text(
                      text = stringResource(R.string.proxy_view_dialog_host, config.ipAddress),
                      modifier = Modifier
                          .padding(start = 8.dp, top = 16.dp, end = 8.dp)
                          .fillMaxWidth(),
                      textAlign = TextAlign.Start,
                  )
                  Text(
                      text = stringResource(R.string.proxy_view_dialog_port, config.port),
                      modifier = Modifier
                          .padding(start = 8.dp, top = 8.dp, end = 8.dp)
                          .fillMaxWidth(),
                      textAlign = TextAlign.Start,
                  )
                  // The flag is a nullable Boolean, and == true counts null as false, so a null
                  // flag shows the none label.
                  Text(
                      text = stringResource(
                          R.string.proxy_view_dialog_auth,
                          if (config.basicAuthenticationEnabled == true)
                              stringResource(R.string.proxy_view_dialog_basic)
                          else stringResource(R.string.proxy_view_dialog_none)
                      ),
                      modifier = Modifier
                          .padding(start = 8.dp, top = 8.dp, end = 8.dp)
                          .fillMaxWidth(),
                      textAlign = TextAlign.Start,
                  )
                  // Same null rule: the bridged line appears only when the flag is exactly true.
                  if (config.networkBridgeEnabled == true) {
                      Text(
                          text = stringResource(R.string.proxy_view_dialog_connection_bridged),
                          modifier = Modifier
                              .padding(start = 8.dp, top = 8.dp, end = 8.dp)
                              .fillMaxWidth(),
                          textAlign = TextAlign.Start,
                      )
                  }
                  if (config.ipAddress == "0.0.0.0") {
                      Text(
                          text = stringResource(
                              R.string.proxy_view_dialog_ipv4,
                              ipv4Addresses.joinToString(", ")
                          ),
                          modifier = Modifier
                              .padding(start = 8.dp, top = 8.dp, end = 8.dp)
                              .fillMaxWidth(),
                          textAlign = TextAlign.Start,
                      )
                  }
                  // The comparison is exact string equality, so the same wildcard written as
                  // "0:0:0:0:0:0:0:0" does not show the IPv6 list.
                  if (config.ipAddress == "::") {
                      Text(
                          text = stringResource(
                              R.string.proxy_view_dialog_ipv6,
                              ipv6Addresses.joinToString(", ")
                          ),
                          modifier = Modifier
                              .padding(start = 8.dp, top = 8.dp, end = 8.dp)
                              .fillMaxWidth(),
                          textAlign = TextAlign.Start,
                      )
                  }
                  // The layout shows whichever of the two types state currently holds. If it holds
                  // neither, both safe casts yield null and the layout stays empty.
                  ConstraintLayout(
                      modifier = Modifier
                          .padding(start = 8.dp, top = 8.dp, end = 8.dp)
                          .fillMaxWidth(),
                  ) {
                      val qrCode = createRef()
                      // A TrafficStats state gets the received and sent figures beside the doughnut.
                      (state.value as? TrafficStats)?.let {
                          // this passes the ConstraintLayout scope. The remembered Unit state is
                          // created once for this call site and kept across recompositions. The
                          // cast of state is unchecked, but the as? test above guarantees that its
                          // value is TrafficStats at this point.
                          ProxyDialogContent(remember { mutableStateOf(Unit) }, this, {}, state as MutableState<TrafficStats>).invoke()
                      }
                      (state.value as? ImageBitmap)?.let { bitmap ->
                          Image(
                              bitmap = bitmap,
                              contentDescription = null,
                              modifier = Modifier.constrainAs(qrCode) {
                                  // Only a horizontal constraint is set, centring the bitmap
                                  // across the parent's width.
                                  centerHorizontallyTo(parent)
                              }
                          )
                      }
                  }
                  Row(
                      modifier = Modifier
                          .padding(start = 8.dp, top = 8.dp, end = 8.dp)
                          .fillMaxWidth(),
                      verticalAlignment = Alignment.Top,
                      horizontalArrangement = Arrangement.Start
                  ) {
                      // The weighted Spacer takes all leftover width and pushes the Close button
                      // to the end of the row.
                      Spacer(Modifier.weight(1f))
                      // The card does not hide itself. Closing runs only through the caller's
                      // onDismiss, which must remove or hide the dialog.
                      TextButton(
                          onClick = { onDismiss() },
                      ) {
                          Text("Close")
                      }
                  }
              }
          }
        }
    }
}
