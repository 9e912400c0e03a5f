/*
 * Stand-in for Google Play Billing (the Play store service is not rebuilt here): it connects, answers
 * the product query with one monthly offer, and answers every purchase flow unpaid (user cancelled).
 * Only a test's own call (BillingClient.holdPurchase) makes it hold a purchase.
 */
package app.billing.client

/** A billing log record, turned into bytes for the transport. */
class LogEvent(private val bytes: ByteArray) {
    fun toByteArray(): ByteArray = bytes
}
