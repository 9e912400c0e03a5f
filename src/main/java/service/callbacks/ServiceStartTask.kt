/*
 * Success callback for a proxy start. It runs onStarted first, then tells the service which proxy
 * config has started.
 */
package service.callbacks

import app.ui.shared.ProxyConfig
import com.daldalix.everyproxy.service.EveryProxyService
import java.net.SocketAddress

class ServiceStartTask(private val service: EveryProxyService, private val onStarted: () -> Unit, private val proxyConfig: ProxyConfig, private val variant: Int) {
    fun onSocketReady(result: SocketAddress, localIp: String) {
        onStarted()
        service.onProxyStarted(proxyConfig)
    }
}
