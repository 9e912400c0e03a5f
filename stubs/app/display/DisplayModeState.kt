/*
 * Stand-in for an ads SDK internal (the SDK is not rebuilt here): only the members this app calls.
 */
package app.display

import android.app.UiModeManager

object DisplayModeState {
    /** Set by the SDK when it starts; null until then. */
    @JvmField
    var uiModeManager: UiModeManager? = null
}
