/*
 * Puts the bound proxy service into a Compose state on connect and sets it to null on disconnect.
 * The in-projected state accepts holders of supertypes, and any binder other than
 * ProxyServiceBinder makes the cast throw.
 */
package app.proxy.ui

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import androidx.compose.runtime.MutableState
import service.callbacks.ProxyServiceBinder
import com.daldalix.everyproxy.service.EveryProxyService

class ProxyServiceConnection(
    private val serviceState: MutableState<in EveryProxyService?>,
) : ServiceConnection {
    override fun onServiceConnected(className: ComponentName, service: IBinder) {
        val proxyService = (service as ProxyServiceBinder).service
        this.serviceState.value = proxyService
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        this.serviceState.value = null
    }
}
