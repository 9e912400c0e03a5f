/*
 * A named ProxyBroadcastReceiver for the SOCKS service's switch that adds no behaviour of its own.
 */
package com.daldalix.everyproxy.service.socks

import androidx.appcompat.widget.SwitchCompat
import com.daldalix.everyproxy.service.ProxyBroadcastReceiver
import java.lang.ref.WeakReference

class SocksProxyBroadcastReceiver(switchCompat: WeakReference<SwitchCompat>) : ProxyBroadcastReceiver(switchCompat)
