package com.daldalix.everyproxy.network

import app.cache.AddressCache
import app.services.NetworkUtils
import java.net.Inet4Address

/** This device's IPv4 addresses, from the app's address cache. */
class CachedNetworkInterfaces {
    fun getAllNonLoopbackIpv4Addresses(): List<String> =
        NetworkUtils.getAllInetAddresses().filterIsInstance<Inet4Address>().map { it.hostAddress!! }.distinct()

    fun getAllIpv4Addresses(): List<String> =
        AddressCache.cache.get("ALL_INET_ADDRESSES").filterIsInstance<Inet4Address>().map { it.hostAddress!! }.distinct()

    companion object {
        @JvmField
        val INSTANCE = CachedNetworkInterfaces()
    }
}
