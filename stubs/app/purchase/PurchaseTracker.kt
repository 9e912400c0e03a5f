/*
 * Stand-in for Google Play Billing (the Play store service is not rebuilt here): it connects, answers
 * the product query with one monthly offer, and answers every purchase flow unpaid (user cancelled).
 * Only a test's own call (BillingClient.holdPurchase) makes it hold a purchase.
 */
package app.purchase

/** Builds the product details parameters of a purchase flow: [b] the product details, [c] the offer token. */
class PurchaseTracker {
    var b: Any? = null
    var c: String? = null
}
