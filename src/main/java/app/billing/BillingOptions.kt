package app.billing

/** The pending purchases options the billing client is built with; [kind] is its tag. */
class BillingOptions(val kind: Int)
