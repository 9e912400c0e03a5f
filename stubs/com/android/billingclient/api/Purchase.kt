/*
 * Stand-in for Google Play Billing (the Play store service is not rebuilt here): it connects, answers
 * the product query with one monthly offer, and answers every purchase flow unpaid (user cancelled).
 * Only a test's own call (BillingClient.holdPurchase) makes it hold a purchase.
 */
package com.android.billingclient.api

import org.json.JSONObject

/** A purchase as the store reports it; [c] is its original JSON. */
class Purchase(json: String) {
    val c = JSONObject(json)
    /**
     * Reads only productIds; Play Billing also falls back to a single productId.
     */
    val products: List<String>
        get() = c.optJSONArray("productIds")?.let { ids -> List(ids.length()) { ids.getString(it) } } ?: emptyList()
    val purchaseToken: String get() = c.optString("purchaseToken")
    val purchaseTime: Long get() = c.optLong("purchaseTime")

    override fun toString() = "Purchase($c)"
}
