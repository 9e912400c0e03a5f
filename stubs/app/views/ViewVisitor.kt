/*
 * Stand-in for an ads SDK internal (the SDK is not rebuilt here): only the members this app calls.
 */
package app.views

import android.view.View
import app.webbridge.WebMessageBridge
import org.json.JSONObject

fun interface ViewVisitor {
    fun visit(view: View, bridge: WebMessageBridge, state: JSONObject, deep: Boolean)
}
