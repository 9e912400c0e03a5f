/*
 * Stand-in for an ads SDK internal (the SDK is not rebuilt here): only the members this app calls.
 */
package app.session

class WebViewSession {
    var webView: Any? = null
    var listener: Any? = null
}
