/*
 * Drives the subscription flow end to end against a local VerificationServer on a free loopback
 * port. Each test registers tokens and builds a fresh app graph pointed at that port. It then
 * either hands BillingClient a held purchase or stores a subscription directly, and watches the
 * subscription repository's flows. Verification runs in the background, so assertions poll with
 * AppGraph.waitFor instead of reading once.
 */
package app.billing.subscription

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.billing.client.BillingClient
import app.ping.server.VerificationServer
import app.subscription.SubscriptionStore
import app.ui.shared.Subscription
import com.android.billingclient.api.Purchase
import com.daldalix.everyproxy.EveryProxyApplication
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import proxy.settings.ProxySettingsStore
import testsupport.AppGraph
import testsupport.Net

@RunWith(RobolectricTestRunner::class)
class ProxyStateHolderTest {
    private val port = Net.freePort()
    private val server = VerificationServer(Net.LOOPBACK, port)
    /**
     * Thirty days ahead in milliseconds (30 × 24 × 3600 × 1000 = 2,592,000,000), the expiry the
     * server is told to report.
     */
    private val inAMonth = System.currentTimeMillis() + 30L * 24 * 3600 * 1000
    private lateinit var app: EveryProxyApplication

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * A purchase built from raw JSON as the billing library parses it. Only the token changes
     * between tests.
     */
    private fun purchase(token: String) =
        Purchase("""{"productIds":["gs.ep.ads"],"purchaseToken":"$token","purchaseTime":1000,"purchaseState":1}""")

    /** The billing client connects as it does when MainActivity adds the lifecycle observer. */
    private fun connectBilling() {
        // createUnsafe skips the main-thread check, so the test thread can move the lifecycle.
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry.createUnsafe(this)
        }
        owner.lifecycle.addObserver(app.billingClientLifecycle)
        // Reaching CREATED calls the observer's create callback, which starts the billing
        // connection.
        owner.lifecycle.currentState = Lifecycle.State.CREATED
    }

    /**
     * A getter, so it reads whichever app the current test built.
     */
    private val holder get() = app.subscriptionRepository
    /**
     * first() gives the flow's current value, and runBlocking lets a plain assertion use it.
     */
    private fun subscribed() = runBlocking { holder.isSubscribed.first() }

    @Test
    fun aVerifiedPurchaseSubscribesThanksAndIsStored() {
        server.register("token-1", "gs.ep.ads", inAMonth)
        server.start()
        app = AppGraph.fresh(port)
        BillingClient.holdPurchase(purchase("token-1"))
        connectBilling()

        // Both flags are set asynchronously after the server answers, so the test waits for them
        // together.
        assertTrue(AppGraph.waitFor { subscribed() && holder.showThankYou.value })
        assertEquals(listOf("token-1"), holder.purchases.value.map { it.purchaseToken })

        // A second store built on the same preferences only sees the subscription if it was
        // written to storage rather than just kept in memory.
        val reread = SubscriptionStore(ProxySettingsStore(app.sharedPreferences, Gson()), CoroutineScope(Dispatchers.IO))
        assertTrue(AppGraph.waitFor { reread.state.value.isNotEmpty() })
        val stored = reread.state.value.single()
        assertEquals("token-1", stored.purchaseToken)
        assertEquals(inAMonth, stored.expiryTime)
    }

    @Test
    fun anUnknownTokenGivesAnExpiredSubscriptionAndNoThanks() {
        // No token is registered, so the running server treats this one as unknown. It is still
        // stored locally, but as inactive.
        server.start()
        app = AppGraph.fresh(port)
        BillingClient.holdPurchase(purchase("unknown"))
        connectBilling()

        assertTrue(AppGraph.waitFor { holder.localSubscriptions.value.isNotEmpty() })
        val stored = holder.localSubscriptions.value.single()
        assertEquals("unknown", stored.purchaseToken)
        assertFalse(stored.isActive)
        assertFalse(subscribed())
        assertFalse(holder.showThankYou.value)
        assertTrue(holder.purchases.value.isEmpty())
    }

    @Test
    fun aServerErrorLeavesTheStoredStateAsItWas() {
        // The server is never started here, so verifying the changed copy can't connect.
        app = AppGraph.fresh(port)
        val stored = Subscription(product = "gs.ep.ads", purchaseToken = "token-2", expiryTime = inAMonth)
        runBlocking { holder.updateSubscription(stored) }

        // The copy claims expiry 0, and a failure must not let it replace the stored one.
        val result = runBlocking { holder.processLocalSubscription(stored.copy(expiryTime = 0)) }
        assertTrue(result.isFailure)
        assertEquals(listOf(stored), holder.localSubscriptions.value)
    }

    @Test
    fun onceTheServerAnswersAPingStoredSubscriptionsAreVerifiedAgain() {
        val expired = Subscription(product = "gs.ep.ads", purchaseToken = "token-3", expiryTime = 0)
        app = AppGraph.fresh(port)
        runBlocking { holder.updateSubscription(expired) }
        // Nothing listens on the port yet, so the remote source starts out unreachable.
        assertFalse(app.subscriptionRemoteDataSource.reachableFlow.value)

        server.register("token-3", "gs.ep.ads", inAMonth)
        server.start()
        // Reachability only turns true once a ping reaches the newly started server, so this wait
        // is given its own argument.
        assertTrue(AppGraph.waitFor(15) { app.subscriptionRemoteDataSource.reachableFlow.value })
        assertTrue(AppGraph.waitFor { subscribed() })
        // Re-verification replaced expiry 0 with the server's date.
        assertEquals(inAMonth, holder.localSubscriptions.value.single().expiryTime)
    }
}
