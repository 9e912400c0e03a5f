/*
 * Stand-in for an ads SDK internal (the SDK is not rebuilt here): only the members this app calls.
 */
package app.display

import org.json.JSONObject

object RectJsonFactory {
    /** A view's on-screen rectangle as the SDK's JSON. */
    fun build(x: Int, y: Int, width: Int, height: Int): JSONObject =
        JSONObject().put("x", x).put("y", y).put("width", width).put("height", height)
}
