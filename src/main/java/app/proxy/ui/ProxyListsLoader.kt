/*
 * Either fills the dialog's host lists or starts the state holder's flow collectors, depending on
 * mode. Modes 0 and 1 share one path that appends the IPv4 and IPv6 host names from NetworkUtils.
 * Other modes need a non-null stateHolder and launch two collectors in the given scope without
 * waiting for them.
 */
package app.proxy.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import app.billing.subscription.CollectFlowsLambda
import app.billing.subscription.ProxyStateHolder
import app.services.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ProxyListsLoader(
    private val mode: Int,
    private val ipv4Addresses: SnapshotStateList<String>? = null,
    private val ipv6Addresses: SnapshotStateList<String>? = null,
    private val stateHolder: ProxyStateHolder? = null,
) {
    /** Fills both host lists in modes 0 and 1; any other mode starts both collectors of the state holder. */
    suspend fun load(scope: CoroutineScope) {
        when (mode) {
            0,
            1,
            -> {
                // addAll appends, so loading twice into the same lists repeats every host name.
                ipv4Addresses!!.addAll(NetworkUtils.getIpv4HostNames())
                ipv6Addresses!!.addAll(NetworkUtils.getIpv6HostNames())
            }

            else -> {
                scope.launch {
                    CollectFlowsLambda(stateHolder!!, 0).invoke()
                }
                scope.launch {
                    CollectFlowsLambda(stateHolder!!, 1).invoke()
                }
            }
        }
    }
}
