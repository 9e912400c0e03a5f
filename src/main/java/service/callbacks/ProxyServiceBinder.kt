package service.callbacks

import android.os.Binder
import com.daldalix.everyproxy.service.EveryProxyService

/** What EveryProxyService hands to the components that bind it. */
class ProxyServiceBinder(val service: EveryProxyService) : Binder()
