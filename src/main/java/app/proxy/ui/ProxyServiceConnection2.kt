/*
 * Mirrors a bound service into Compose state: the connected binder's service is written into
 * serviceRef, and the state is cleared to null when the connection drops.
 */
package app.proxy.ui

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import androidx.compose.runtime.MutableState
import com.daldalix.everyproxy.service.EveryProxyService
import service.callbacks.ProxyServiceBinder

internal class ProxyServiceConnection2(
    private val serviceRef: MutableState<in EveryProxyService?>,
) : ServiceConnection {
    override fun onServiceConnected(
        className: ComponentName,
        service: IBinder,
    ) {
        // The cast throws ClassCastException unless the bound service returns a
        // ProxyServiceBinder.
        serviceRef.value = (service as ProxyServiceBinder).service
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        serviceRef.value = null
    }
}
