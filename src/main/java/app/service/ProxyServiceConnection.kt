/*
 * Links an Android service binding to a callback. On connect, the binder is cast to
 * ProxyServiceBinder and the service it exposes is passed to the callback. Both events are logged
 * under the receiver's tag.
 */
package app.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.daldalix.everyproxy.receiver.StartupReceiver
import com.daldalix.everyproxy.service.EveryProxyService
import service.callbacks.ProxyServiceBinder

class ProxyServiceConnection(
    private val receiver: StartupReceiver,
    private val callback: (EveryProxyService) -> Unit
) : ServiceConnection {
    override fun onServiceConnected(className: ComponentName, service: IBinder) {
        Log.i(receiver.logTag, "Connected to $className");
        callback(((service as ProxyServiceBinder).service));
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        Log.i(receiver.logTag, "Disconnected");
    }
}
