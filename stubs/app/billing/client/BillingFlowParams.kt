/*
 * Stand-in for Google Play Billing (the Play store service is not rebuilt here): it connects, answers
 * the product query with one monthly offer, and answers every purchase flow unpaid (user cancelled).
 * Only a test's own call (BillingClient.holdPurchase) makes it hold a purchase.
 */
package app.billing.client

import app.purchase.PurchaseTracker

/** One product of a purchase flow, from its built parameters. */
class ProductDetailsParams(params: PurchaseTracker) {
    val productDetails = params.b as ProductDetails
    val offerToken = params.c
}

/** What a purchase flow is launched with. */
class BillingFlowParams {
    class Builder {
        var packageNameSet = false
        var logTransformer: Any? = null
        var productDetailsParamsList: List<ProductDetailsParams> = emptyList()
        var subscriptionUpdates: ArrayList<Any> = ArrayList()
    }
}
