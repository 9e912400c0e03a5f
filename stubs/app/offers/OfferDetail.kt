/*
 * Stand-in for an ads SDK internal (the SDK is not rebuilt here): only the members this app calls.
 */
package app.offers

import org.json.JSONObject

class OfferDetail(val json: JSONObject)
