/*
 * Stand-in for an ads SDK internal (the SDK is not rebuilt here): only the members this app calls.
 */
package app.display

object ModeConstants {
    /** The output mode of a television. */
    const val televisionMode = 1
}
