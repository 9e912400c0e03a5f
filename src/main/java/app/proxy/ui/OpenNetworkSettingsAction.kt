package app.proxy.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens the store page of the network bridge app, which the bridge option needs. */
class OpenNetworkSettingsAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.daldalix.everyproxybridge"))
        )
    }
}
