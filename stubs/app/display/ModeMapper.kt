/*
 * Stand-in for an ads SDK internal (the SDK is not rebuilt here): only the members this app calls.
 */
package app.display

object ModeMapper {
    /** Index of an output mode in [DeviceModeMapping.ordinals]. */
    fun ordinal(mode: Int): Int = mode - 1
}
