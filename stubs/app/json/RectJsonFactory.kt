/*
 * Stand-in for an ads SDK internal (the SDK is not rebuilt here): only the members this app calls.
 */
package app.json

import org.json.JSONObject

object RectJsonFactory {
    /** The top-level members of [json] as a map. */
    fun toMap(json: JSONObject): HashMap<Any?, Any?> {
        val map = HashMap<Any?, Any?>()
        for (key in json.keys()) map[key] = json.get(key)
        return map
    }
}
