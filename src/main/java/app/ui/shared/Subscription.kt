/*
 * Holds a purchase record whose activity depends on comparing its expiry time with the current
 * clock.
 */
package app.ui.shared

data class Subscription(
    var product: String? = null,
    var purchaseToken: String? = null,
    private var packageName: String? = null,
    var purchaseTime: Long? = null,
    var expiryTime: Long? = null,
    private var autoRenewing: Boolean? = null,
    private var acknowledged: Boolean? = null,
    private var lastVerified: String? = null,
    private var updatedAt: String? = null
) {
    /**
     * True only when expiryTime is set and later than now in epoch milliseconds.
     */
    val isActive: Boolean
        get() {
            expiryTime ?: return false
            return System.currentTimeMillis() < expiryTime!!
        }

    /**
     * Zero lies in the past, so isActive turns false.
     */
    fun expire() {
        expiryTime = 0
    }

    companion object
}
