/*
 * Failure callback for a proxy start. It passes the throwable to onError first, then reports it to
 * the service with the proxy config.
 */
package service.callbacks

import app.ui.shared.ProxyConfig
import com.daldalix.everyproxy.service.EveryProxyService

class ServiceErrorTask(private val service: EveryProxyService, private val onError: (Throwable) -> Unit, private val proxyConfig: ProxyConfig, private val variant: Int) {
    fun onFailure(throwable: Throwable) {
        onError(throwable)
        service.onProxyStartFailed(proxyConfig, throwable)
    }
}
