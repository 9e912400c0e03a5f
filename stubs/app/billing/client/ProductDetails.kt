/*
 * Stand-in for Google Play Billing (the Play store service is not rebuilt here): it connects, answers
 * the product query with one monthly offer, and answers every purchase flow unpaid (user cancelled).
 * Only a test's own call (BillingClient.holdPurchase) makes it hold a purchase.
 */
package app.billing.client

/** A subscription product with its offers, as the store answers a product details query. */
class ProductDetails(val productId: String, val offerDetails: List<Offer>?) {
    /** A one-time product's offer; subscriptions have none. */
    val oneTimePurchaseOfferDetails: Offer? = null
    /**
     * Holds only productId here; Play Billing's product JSON also carries title, description and
     * offers.
     */
    val json: org.json.JSONObject = org.json.JSONObject().put("productId", productId)

    class Offer(val offerToken: String, val pricing: Pricing)
    class Pricing(val phases: List<PricingPhase>)
    class PricingPhase(val formattedPrice: String, val billingPeriod: String)
}
