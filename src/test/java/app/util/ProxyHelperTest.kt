package app.util

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProxyHelperTest {

    @Test
    fun bridgeCountsAsInstalledOnlyWhenItsPackageIsThere() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        assertFalse(ProxyHelper.isBridgeInstalled(context))

        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.daldalix.everyproxybridge"
            applicationInfo = ApplicationInfo().apply { packageName = "com.daldalix.everyproxybridge" }
        })
        assertTrue(ProxyHelper.isBridgeInstalled(context))
    }
}
