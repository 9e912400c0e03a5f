/*
 * Binds to the proxy service with BIND_AUTO_CREATE, which creates the service if it is not already
 * running, and the given connection receives the bind callbacks.
 */
package app.proxy.ui

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import com.daldalix.everyproxy.service.EveryProxyService

internal suspend fun proxyServiceBinder(context: Context, connection: ServiceConnection) {
    val intent = Intent(context, EveryProxyService::class.java)
    context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
}
