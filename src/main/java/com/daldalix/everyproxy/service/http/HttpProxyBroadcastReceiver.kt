/*
 * A named ProxyBroadcastReceiver for the HTTP service's switch that adds no behaviour of its own.
 */
package com.daldalix.everyproxy.service.http

import androidx.appcompat.widget.SwitchCompat
import com.daldalix.everyproxy.service.ProxyBroadcastReceiver
import java.lang.ref.WeakReference

class HttpProxyBroadcastReceiver(switchCompat: WeakReference<SwitchCompat>) : ProxyBroadcastReceiver(switchCompat)
