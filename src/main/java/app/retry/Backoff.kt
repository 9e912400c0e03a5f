package app.retry

/**
 * State of the server ping loop: the wait before each ping is 2^[attempt] × [baseDelay]
 * milliseconds. [kind] is the tag the loop is built with.
 */
class Backoff(val kind: Int) {
    var attempt = 0
    val baseDelay = 1000L
}
