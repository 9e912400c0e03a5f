/*
 * Stand-in for Google Play Billing (the Play store service is not rebuilt here): it connects, answers
 * the product query with one monthly offer, and answers every purchase flow unpaid (user cancelled).
 * Only a test's own call (BillingClient.holdPurchase) makes it hold a purchase.
 */
package app.billing.client

import com.android.billingclient.api.Purchase

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: List<Purchase>?)
}
