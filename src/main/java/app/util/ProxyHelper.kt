/*
 * Provides two helpers: one builds a dynamic proxy for a single interface, and the other checks
 * whether one specific package is installed.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object ProxyHelper {
    fun <T : Any> createProxy(c: Class<T>, handler: InvocationHandler?): T? {
        // A null handler yields null instead of a proxy; c must be an interface, since
        // Proxy.newProxyInstance rejects classes.
        return if (handler == null) {
            null
        } else c.cast(
            Proxy.newProxyInstance(
                ProxyHelper::class.java.classLoader,
                arrayOf<Class<*>>(c), handler
            )
        )
    }

    fun isBridgeInstalled(context: Context): Boolean {
        // From API 33 the flags are passed as ApplicationInfoFlags; older levels use the int
        // overload, which API 33 deprecates.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager
                .getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0))
                .any { it.packageName == "com.daldalix.everyproxybridge" }
        } else {
            context.packageManager
                .getInstalledApplications(0)
                .any { it.packageName == "com.daldalix.everyproxybridge" }
        }
    }
}
