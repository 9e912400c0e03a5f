/*
 * Stand-in for an ads SDK internal (the SDK is not rebuilt here): only the members this app calls.
 */
package app.tracking

import android.view.View
import java.lang.ref.WeakReference

class TrackedSession(view: View) {
    val viewRef = WeakReference(view)
}
