/*
 * Loads values for AddressCache: any key yields the same list, built from the addresses of
 * interfaces that are up, because the key is never read.
 */
package app.cache

import com.google.common.cache.CacheLoader
import java.net.InetAddress
import java.net.NetworkInterface

class LocalAddressLoader(private val addressCache: AddressCache) : CacheLoader<String, List<InetAddress>>() {
    // Collects the addresses of every network interface that is up
    override fun load(key: String): List<InetAddress> {
        return mutableListOf<InetAddress>().apply {
            NetworkInterface.getNetworkInterfaces()
                .asSequence()
                .filter { it.isUp }
                .forEach {
                    // An interface with several addresses, such as one IPv4 and one IPv6, adds
                    // each of them, so the list can hold more entries than there are interfaces.
                    it.interfaceAddresses.forEach { addr ->
                        add(addr.address)
                    }
                }
        }
    }
}
