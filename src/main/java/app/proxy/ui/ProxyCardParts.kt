package app.proxy.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.ui.shared.ProxyConfig
import com.daldalix.everyproxy.R

/** A failed start (kind 0) or bridge start (kind 1): the card goes back to idle and [callback] reports it. */
internal class ProxyCallback(
    private val kind: Int,
    private val flags: MutableState<ProxyViewFlags>,
    private val callback: (Throwable) -> Unit
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        flags.value.reset()
        callback(throwable)
    }
}

/** The card's edit (kind 0) or view (kind 1) button: hands its proxy to [callback]. */
class EditClickHandler(private val callback: Function1<*, *>, private val proxy: ProxyConfig, private val kind: Int) : () -> Unit {
    override fun invoke() {
        @Suppress("UNCHECKED_CAST")
        (callback as (ProxyConfig) -> Unit)(proxy)
    }
}

/** The icons of a card's edit and view buttons. */
object ProxyCardIcons {
    val editIcon: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.baseline_edit_24), contentDescription = stringResource(R.string.edit))
    }
    val viewIcon: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.baseline_visibility_24), contentDescription = stringResource(R.string.view))
    }
}
