/*
 * Tests the subscription dialog against a VerificationServer on a free loopback port. The server
 * is created as a field, pointFuelHere and start run in setUp before any test launches the app,
 * and the server stops after each test. One test runs the offer's purchase flow and expects no
 * subscription to follow. The other holds a purchase in BillingClient whose token is registered
 * with the server, so the thanks dialog shows after launch and the drawer shows the expiry.
 */
package com.daldalix.everyproxy

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.billing.client.BillingClient
import app.ping.server.VerificationServer
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppHost
import testsupport.shown
import testsupport.Net
import java.text.DateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SubscribeDialogTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    private val port = Net.freePort()
    private val server = VerificationServer(Net.LOOPBACK, port)
    @get:Rule(order = 1)
    val host = AppHost()
    private val app get() = host.app

    @Before
    fun setUp() {
        VerificationServer.pointFuelHere(Net.LOOPBACK, port)
        server.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun shown(text: String) = compose.shown(text)
    /**
     * Blocks until the isSubscribed flow gives its first value.
     */
    private fun subscribed() = runBlocking { app.subscriptionRepository.isSubscribed.first() }

    @Test
    fun theReadyOfferRunsThePurchaseFlowWhichAnswersUnpaid() {
        host.launch()
        compose.waitUntil(5000) { shown("Go ad-free") }
        compose.onNodeWithText("Go ad-free").performClick()
        // The offer text is built from BillingClient.MONTHLY_PRICE, so the test follows that
        // constant.
        val offer = "Subscribe for ${BillingClient.MONTHLY_PRICE} a month"
        compose.waitUntil(5000) { shown(offer) }

        compose.onNodeWithText(offer).performClick()
        // The dialog closes, the banner stays and no subscription is recorded.
        compose.waitUntil(5000) { !shown("Remove the ads") }
        assertTrue(shown("Go ad-free"))
        assertFalse(subscribed())
    }

    @Test
    fun aSubscriptionThanksHidesTheAdsAndShowsItsExpiry() {
        // 30 days is 30 × 24 × 3600 × 1000 = 2 592 000 000 ms. The L keeps this in Long, because
        // it exceeds the Int maximum of 2 147 483 647.
        val expiry = System.currentTimeMillis() + 30L * 24 * 3600 * 1000
        server.register("paid-token", "gs.ep.ads", expiry)
        // The held purchase carries the token registered just above.
        BillingClient.holdPurchase(
            Purchase("""{"productIds":["gs.ep.ads"],"purchaseToken":"paid-token","purchaseTime":1,"purchaseState":1}""")
        )
        host.launch()

        // This wait is longer than the others because the purchase is checked with the server
        // after launch.
        compose.waitUntil(10000) { shown("Thank you!") }
        compose.onNodeWithText("OK").performClick()
        compose.waitUntil(5000) { !shown("Thank you!") }
        assertFalse(shown("Go ad-free"))

        compose.onNodeWithTag("DrawerButton").performClick()
        compose.onNodeWithText("Remove ads").performScrollTo().performClick()
        // Formats the expiry in the default locale's medium date and time style; the drawer's text
        // must match this string exactly.
        val expiryText = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(Date(expiry))
        compose.waitUntil(5000) { shown("Subscribed until $expiryText") }
    }
}
