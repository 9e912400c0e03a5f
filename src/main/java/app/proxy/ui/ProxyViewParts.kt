package app.proxy.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.shared.ProxyConfig
import com.daldalix.everyproxy.R

/** The proxy view dialog's card: ComposeContentLambda kind 1 with the address lists and the traffic. */
@Composable
fun DialogButtonLambdas(
    proxy: ProxyConfig,
    ipv4Addresses: SnapshotStateList<String>,
    ipv6Addresses: SnapshotStateList<String>,
    traffic: MutableState<TrafficStats>,
    onClose: () -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        ComposeContentLambda(proxy, ipv4Addresses, ipv6Addresses, traffic, onClose, 1).invoke(this)
    }
}

/** The PAC view dialog's card: the PAC URL for each of this device's addresses, and Close. */
@Composable
fun ProxyDialogContent(
    proxy: ProxyConfig,
    ipv4Addresses: List<String>,
    ipv6Addresses: List<String>,
    onClose: () -> Unit,
) {
    val pacUrl = buildPacUrl(proxy)
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top) {
            Text(
                text = proxy.details.name,
                modifier = Modifier.padding(start = 8.dp, top = 12.dp, end = 8.dp).fillMaxWidth(),
                fontSize = 22.sp,
                textAlign = TextAlign.Center,
            )
            for (address in ipv4Addresses + ipv6Addresses) {
                Text(text = pacUrl(address), modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp))
            }
            Row(modifier = Modifier.padding(8.dp).fillMaxWidth()) {
                Spacer(Modifier.weight(1f))
                TextButton(onClick = onClose) { Text(stringResource(R.string.close)) }
            }
        }
    }
}
