/*
 * Holds a Guava loading cache of local interface address lists, filled by LocalAddressLoader and
 * marked for refresh five seconds after each write.
 */
package app.cache

import com.google.common.cache.CacheBuilder
import com.google.common.cache.LoadingCache
import java.net.InetAddress
import java.util.concurrent.TimeUnit

object AddressCache {
    val cache: LoadingCache<String, List<InetAddress>>
        get() = _cache

    private val _cache = CacheBuilder
        .newBuilder()
        .refreshAfterWrite(5, TimeUnit.SECONDS)
        .build(LocalAddressLoader(this))
}
