/*
 * Stand-in for an ads SDK internal (the SDK is not rebuilt here): only the members this app calls.
 */
package app.display

object DeviceModeMapping {
    /** For each output mode: 1 when the device has no output device of its own (a television box). */
    @JvmField
    val ordinals = intArrayOf(1, 2)
}
