package com.daldalix.everyproxy.repository

import android.content.Context
import app.ui.shared.ProxyType
import com.daldalix.everyproxy.service.ProxyService

/** The saved bind address of each proxy. */
object PreferencesRepository {
    fun getHttpProxyIPAddress(context: Context): String =
        ProxyService.settings(context).getProxySettings(ProxyType.HTTP).ipAddress

    fun getSocksProxyIPAddress(context: Context): String =
        ProxyService.settings(context).getProxySettings(ProxyType.SOCKS).ipAddress
}
