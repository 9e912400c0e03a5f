/*
 * Stand-in for an ads SDK internal (the SDK is not rebuilt here): only the members this app calls.
 */
package app.tracking

class ViewTracker {
    val sessions = ArrayList<TrackedSession>()

    companion object {
        /** The SDK's tracker once it runs; null until then. */
        @JvmField
        var instance: ViewTracker? = null
    }
}
