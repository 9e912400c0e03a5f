/*
 * Reads the device's addresses from the address cache and derives what callers need: non-loopback
 * addresses, bind strings led by the IPv4 and IPv6 wildcards, host names per address family, a
 * local-address test and a port probe. The list methods all go through getAllInetAddresses, so
 * they never see loopback entries, while isLocalAddress reads the cache directly. fetchDeviceData
 * separately runs a device attestation for a named mechanism.
 */
package app.services

import android.content.Context
import android.net.Network
import app.cache.AddressCache
import app.webbridge.AttestationRegistry
import app.webbridge.DeviceAttestation
import app.webbridge.WebMessageBridge
import java.io.IOException
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.ServerSocket

var cachedNetwork: Network? = null
var isInitialized = false

/**
 * Needs a non-null context and a mechanism with non-blank text; any exception below is caught
 * here, so a failure just means no attestation runs.
 */
fun fetchDeviceData(context: Context?, mechanism: String?, messageBridge: WebMessageBridge?) {
    try {
        if(context != null && mechanism != null && !mechanism.trim().isEmpty()) {
            AttestationRegistry.getInstance(context)
            var factory = AttestationRegistry.mechanisms.get(mechanism)

            // An unknown mechanism gives a null factory, and null == true is false, so unknown and
            // disabled mechanisms are both skipped.
            if (factory?.isEnabled() == true) {
                var device: DeviceAttestation? =null
                try {
                    // Only this one mechanism name builds a DeviceAttestation; any other enabled
                    // name leaves device null, so attest is not called.
                    device = if("FireTVFOSDAT" == mechanism) {
                        DeviceAttestation(context)
                    } else {
                        null
                    }
                } catch (e: Exception) {
                }

                device?.attest(messageBridge)
            }
        }
    } catch (e: Exception) {
    }
}

object NetworkUtils {

fun getAllInetAddresses(): ArrayList<InetAddress?> {
    val inetAddresses: MutableList<InetAddress?> = ArrayList()
    val cachedAddresses: List<InetAddress> = AddressCache.cache.get("ALL_INET_ADDRESSES")

    for (address in cachedAddresses) {
        if (address.isLoopbackAddress()) continue
        inetAddresses.add(address)
    }

    return ArrayList<InetAddress?>(inetAddresses)
}

fun getLocalHostAddresses(): ArrayList<String> {
    val addresses = getAllInetAddresses()

    val ipv4Addresses: MutableList<String> = ArrayList()

    ipv4Addresses.add("0.0.0.0")

    val inet4Addresses = addresses
        .filterIsInstance<Inet4Address>()
    ipv4Addresses.addAll(
        inet4Addresses.map {
            it.hostAddress
        }.distinct()
    )

    val ipv6Addresses: MutableList<String> = ArrayList()

    ipv6Addresses.add("::")
    val inet6Addresses: MutableList<Inet6Address> = ArrayList()

    inet6Addresses.addAll(addresses.filterIsInstance<Inet6Address>())

    ipv6Addresses.addAll(
        inet6Addresses.map {
            return@map it.hostAddress
        }.distinct()
    )

    val list: MutableList<String> = ArrayList()
    list.addAll(ipv4Addresses)
    list.addAll(ipv6Addresses)

    return ArrayList<String>(list)
}

fun getIpv4HostNames(): MutableList<String> {
    val addresses = getAllInetAddresses()

    val hostNames: MutableList<String> = ArrayList()
    val inetAddresses: MutableList<Inet4Address?> = ArrayList()

    inetAddresses.addAll(addresses.filterIsInstance<Inet4Address>())

    // filterIsInstance has already dropped nulls, so toString never produces the text null here.
    hostNames.addAll(inetAddresses.map {
        it?.hostName.toString()
    }.distinct().toList())
    return hostNames
}

fun getIpv6HostNames(): MutableList<String> {
    val addresses = getAllInetAddresses()

    val hostNames: MutableList<String> = ArrayList()
    val inetAddresses: MutableList<Inet6Address> = ArrayList()

    inetAddresses.addAll(addresses.filterIsInstance<Inet6Address>())

    hostNames.addAll(inetAddresses.map {
        return@map it.hostName
    }.distinct().toList())

    return hostNames
}

fun isLocalAddress(ipAddress: String): Boolean {
    if (ipAddress == "0.0.0.0" || ipAddress == "::") {
        return true
    }
    val addresses: List<InetAddress> = AddressCache.cache.get("ALL_INET_ADDRESSES")
    for (address in addresses) {
        if (address.getHostAddress() == ipAddress) {
            return true
        }
    }
    return false
}

/**
 * The bind fails, and false is returned, when the port is in use or outside 0..65535. Port 0
 * returns true because the system picks a free port.
 */
fun isPortAvailable(port: Int): Boolean {
    var socket: ServerSocket? = null
    try {
        socket = ServerSocket(port)
        socket.setReuseAddress(true)
        return true
    } catch (ex: Exception) {
        return false
    } finally {
        if (socket != null) {
            try {
                socket.close()
            } catch (e: IOException) {
                // ignore
            }
        }
    }
}
}
