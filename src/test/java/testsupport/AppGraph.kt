/*
 * Rebuilds the app's shared objects before each test, hosts EveryProxyService for binding, and
 * polls conditions while running Robolectric's main looper. fresh() first redirects verification
 * requests, then clears every singleton and the held billing purchases, and only then runs the
 * application's onCreate. That order is what gives each test a new graph.
 */
package testsupport

import android.content.ComponentName
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.billing.BillingClientLifecycle
import app.billing.client.BillingClient
import app.billing.subscription.ProxyStateHolder
import app.ping.server.VerificationServer
import app.ping.ServerReachability
import app.ping.SubscriptionVerifier
import app.subscription.SubscriptionStore
import com.daldalix.everyproxy.EveryProxyApplication
import com.daldalix.everyproxy.service.EveryProxyService
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import proxy.settings.ProxySettingsStore

/** The app's shared objects, built afresh for each test as EveryProxyApplication builds them. */
object AppGraph {
    /**
     * Builds the graph again, with the app's requests for the verification server sent to
     * [verificationPort] on this machine (by default a port nothing listens on).
     */
    fun fresh(verificationPort: Int = Net.freePort()): EveryProxyApplication {
        // Comes before onCreate below, so any verification request made while the graph is built
        // already goes to the local port; with the default port nothing listens there, so such a
        // request is refused.
        VerificationServer.pointFuelHere(Net.LOOPBACK, verificationPort)
        // Every shared instance is cleared so that none of a previous test's objects survive into
        // this one.
        ProxySettingsStore.instanceWithContext = null
        ProxySettingsStore.instance = null
        SubscriptionStore.instance = null
        ServerReachability.instance = null
        SubscriptionVerifier.instance = null
        BillingClientLifecycle.instance = null
        ProxyStateHolder.instance = null
        // Held purchases live in a companion list that outlives tests, so it is emptied here as
        // well.
        BillingClient.clearPurchases()
        // onCreate is called by hand on the one Robolectric application, which already exists when
        // the test starts.
        return ApplicationProvider.getApplicationContext<EveryProxyApplication>().apply { onCreate() }
    }

    /**
     * Android's part for the Compose screens: binding EveryProxyService creates it
     * (BIND_AUTO_CREATE) and reaches this instance.
     */
    fun hostEveryProxyService(app: EveryProxyApplication): ServiceController<EveryProxyService> {
        val controller = Robolectric.buildService(EveryProxyService::class.java).create()
        // Robolectric then hands this binder to any bindService call for that component, instead
        // of creating another service.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, EveryProxyService::class.java), controller.get().onBind(null)
        )
        return controller
    }

    /** Runs the main looper until [condition] holds, for up to [seconds]. */
    fun waitFor(seconds: Int = 10, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, so callbacks posted through a Handler get
            // their turn.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(50)
        }
        // One last check after the deadline; with seconds = 5 the loop makes about 100 rounds of
        // 50 ms.
        return condition()
    }
}
