package app.billing

/** Builds one product of a product details query; [kind] is its tag. */
class ProductParamsBuilder(val kind: Int) {
    var productId: String? = null
}
