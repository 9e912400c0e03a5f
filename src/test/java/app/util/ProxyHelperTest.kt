/*
 * Checks bridge detection through Robolectric's shadow package manager. It is false on a fresh
 * graph and true once a package with the bridge's name is installed.
 */
package app.util

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppGraph

@RunWith(RobolectricTestRunner::class)
class ProxyHelperTest {

    @Test
    fun bridgeCountsAsInstalledOnlyWhenItsPackageIsThere() {
        val context = AppGraph.fresh()
        assertFalse(ProxyHelper.isBridgeInstalled(context))

        // Only this install changes between the two checks, so the package's presence alone
        // decides the result.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.daldalix.everyproxybridge"
            applicationInfo = ApplicationInfo().apply { packageName = "com.daldalix.everyproxybridge" }
        })
        assertTrue(ProxyHelper.isBridgeInstalled(context))
    }
}
