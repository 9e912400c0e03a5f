package app.billing

/**
 * State of the billing reconnect loop: the wait before each try is 2^[attempt] × [initialDelay]
 * milliseconds. [kind] is the tag the loop is built with.
 */
class ExponentialBackoff(val kind: Int) {
    var attempt = 0
    val initialDelay = 1000L
}
