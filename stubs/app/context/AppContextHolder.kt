/*
 * Stand-in for an ads SDK internal (the SDK is not rebuilt here): only the members this app calls.
 */
package app.context

import android.content.Context

class AppContextHolder {
    /** The application context the SDK was started with. */
    lateinit var context: Context

    companion object {
        @JvmField
        val instance = AppContextHolder()
    }
}
