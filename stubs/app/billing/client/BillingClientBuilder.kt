/*
 * Stand-in for Google Play Billing (the Play store service is not rebuilt here): it connects, answers
 * the product query with one monthly offer, and answers every purchase flow unpaid (user cancelled).
 * Only a test's own call (BillingClient.holdPurchase) makes it hold a purchase.
 */
package app.billing.client

import android.content.Context

class BillingClientBuilder(val context: Context) {
    var listener: PurchasesUpdatedListener? = null
    var pendingPurchasesParams: Any? = null

    /** The offline client serves apps without the Play store; this app always uses the online one. */
    fun useOfflineClient() = false
}
