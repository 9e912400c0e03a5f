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
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.daldalix.everyproxy.R

/** The all-IP-addresses dialog's card: one row per address of this device, and Close. */
@Composable
fun AllIPAddressesContent(ipAddresses: MutableState<List<Any>>, onClose: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top) {
            Text(
                text = stringResource(R.string.all_ip_addresses),
                modifier = Modifier.padding(start = 8.dp, top = 12.dp, end = 8.dp).fillMaxWidth(),
                fontSize = 22.sp,
                textAlign = TextAlign.Center,
            )
            for (address in ipAddresses.value) {
                Text(text = address.toString(), modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 8.dp))
            }
            Row(modifier = Modifier.padding(8.dp).fillMaxWidth()) {
                Spacer(Modifier.weight(1f))
                TextButton(onClick = onClose) { Text(stringResource(R.string.close)) }
            }
        }
    }
}
