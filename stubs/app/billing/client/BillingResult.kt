/*
 * Stand-in for Google Play Billing (the Play store service is not rebuilt here): it connects, answers
 * the product query with one monthly offer, and answers every purchase flow unpaid (user cancelled).
 * Only a test's own call (BillingClient.holdPurchase) makes it hold a purchase.
 */
package app.billing.client

/** A billing call's outcome: 0 is OK, 1 user cancelled, -1 service disconnected, 6 error. */
class BillingResult(val responseCode: Int, val debugMessage: String) {
    override fun toString() = "BillingResult($responseCode, $debugMessage)"
}
