/*
 * Acts as a web message listener and as a helper for walking view trees, with its behaviour set by
 * kind. Incoming messages are parsed as JSON with a method and data, then passed to
 * ServiceFactory.handleAttestation. For views, kind 2 reports an output-device flag and visits the
 * root views of tracked sessions, and other kinds measure one view and visit its children. Each
 * constructor fills payload differently: a screen position buffer, a socket address, a copied map,
 * parsed offers or a value passed in. Every method that casts payload needs the matching type.
 */
package app.webbridge

import android.app.UiModeManager
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import app.display.DeviceModeMapping
import app.display.DisplayModeState
import app.display.ModeConstants
import app.display.ModeMapper
import app.display.RectJsonFactory
import app.offers.OfferDetail
import app.services.ServiceFactory
import app.session.WebViewSession
import app.tracking.TrackedSession
import app.tracking.ViewTracker
import app.views.ViewVisitor
import java.net.InetSocketAddress
import java.util.Collections
import java.util.IdentityHashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class WebMessageBridge : WebViewCompat.WebMessageListener {
    /**
     * Value 2 selects the device and root-view branch in viewState and visitChildren; every other
     * value selects the per-view branch.
     */
    val kind: Int
    var payload: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        // Kind 6 carries no payload; the others keep a buffer for screen positions
        if (kind != 6) {
            payload = IntArray(2)
        }
    }

    /**
     * Payload is stored as given: visitChildren kind 2 expects another WebMessageBridge, and
     * onPostMessage expects a WebViewSession.
     */
    constructor(payload: Any?, kind: Int) {
        this.kind = kind
        this.payload = payload
    }

    constructor(inetSocketAddress: InetSocketAddress) {
        kind = 4
        payload = inetSocketAddress
    }

    constructor(map: HashMap<Any?, Any?>) {
        kind = 0
        // The map is copied before it is wrapped, so later changes to the caller's map don't show
        // through.
        payload = Collections.unmodifiableMap(HashMap(map))
    }

    constructor(array: JSONArray?) {
        kind = 5
        val list = ArrayList<OfferDetail>()
        // A null array gives an empty list; entries that are not objects are skipped, so list
        // positions need not match array indexes.
        if (array != null) {
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i)
                if (item != null) {
                    list.add(OfferDetail(item))
                }
            }
        }
        payload = list
    }

    fun viewState(view: View?): JSONObject {
        when (kind) {
            2 -> {
                var noOutputDevice = false
                val state = RectJsonFactory.build(0, 0, 0, 0)
                val uiModeManager: UiModeManager? = DisplayModeState.uiModeManager
                // Television mode is used when the UI mode manager reports a TV; otherwise the
                // mode is the constant 2.
                val mode = if (uiModeManager != null && uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
                    ModeConstants.televisionMode
                } else {
                    2
                }
                // noOutputDevice is true only when the mapped ordinal is 1; any other ordinal
                // leaves it false.
                when (DeviceModeMapping.ordinals[ModeMapper.ordinal(mode)]) {
                    1 -> noOutputDevice = true
                }
                // If put fails, the exception is swallowed and the rectangle is returned without
                // the flag.
                try {
                    state.put("noOutputDevice", noOutputDevice)
                } catch (e: JSONException) {
                }
                return state
            }

            else -> {
                // The two-int buffer made by the constructor is reused on every call; a kind whose
                // payload is not an IntArray throws here.
                val location = payload as IntArray
                val state: JSONObject
                if (view == null) {
                    state = RectJsonFactory.build(0, 0, 0, 0)
                } else {
                    val width = view.width
                    val height = view.height
                    // getLocationOnScreen writes x to index 0 and y to index 1; for example, a
                    // 300x100 view at (20, 50) builds the rectangle (20, 50, 300, 100).
                    view.getLocationOnScreen(location)
                    state = RectJsonFactory.build(location[0], location[1], width, height)
                }
                return state
            }
        }
    }

    fun visitChildren(view: View?, state: JSONObject, visitor: ViewVisitor, sortByZ: Boolean, deep: Boolean) {
        when (kind) {
            2 -> {
                // Collect the visible root views of all tracked sessions, ordered by elevation
                val roots = ArrayList<View>()
                val tracker = ViewTracker.instance
                if (tracker != null) {
                    val sessions = Collections.unmodifiableCollection(tracker.sessions)
                    // An identity map keeps views apart by reference rather than by equals; its
                    // capacity is twice the session count plus 3.
                    val seen = IdentityHashMap<View, View>((sessions.size shl 1) + 3)
                    sessionLoop@ for (session in sessions as Collection<TrackedSession>) {
                        val sessionView = session.viewRef.get() as View?
                        if (sessionView != null && sessionView.isAttachedToWindow && sessionView.isShown) {
                            var current: View? = sessionView
                            // A fully transparent view or ancestor skips the whole session,
                            // because nothing of it would be seen.
                            while (current != null) {
                                if (current.alpha == 0.0f) {
                                    continue@sessionLoop
                                }
                                val parent: ViewParent? = current.parent
                                current = if (parent is View) parent else null
                            }
                            val rootView: View? = sessionView.rootView
                            // Each root is added only once, even when several sessions share it.
                            if (rootView != null && !seen.containsKey(rootView)) {
                                seen[rootView] = rootView
                                val z = rootView.z
                                var index = roots.size
                                // Insertion by z: the index steps back past roots with a higher z,
                                // so the list stays ascending and roots with equal z keep
                                // first-seen order; with z values 0 and 4 present, a root with z 2
                                // goes in at index 1.
                                while (index > 0 && roots[index - 1].z > z) {
                                    index--
                                }
                                roots.add(index, rootView)
                            }
                        }
                    }
                }
                for (root in roots) {
                    // The visitor gets the payload bridge rather than this one, so further walking
                    // uses that bridge's kind.
                    visitor.visit(root, payload as WebMessageBridge, state, deep)
                }
            }

            else -> if (view is ViewGroup) {
                if (sortByZ) {
                    // Children are grouped by elevation and the groups are visited in ascending z,
                    // keeping child order within a group; children with z 1, 0 and 1 are visited
                    // as second, first, third.
                    val byZ = HashMap<Float, ArrayList<View>>()
                    var i = 0
                    while (i < view.childCount) {
                        val child = view.getChildAt(i)
                        var group = byZ[child.z]
                        if (group == null) {
                            group = ArrayList()
                            byZ[child.z] = group
                        }
                        group.add(child)
                        i++
                    }
                    val zValues = ArrayList(byZ.keys)
                    Collections.sort(zValues)
                    for (zValue in zValues) {
                        for (child in byZ[zValue]!!) {
                            visitor.visit(child, this, state, deep)
                        }
                    }
                } else {
                    // Without sorting, children are visited in child index order.
                    var i = 0
                    while (i < view.childCount) {
                        visitor.visit(view.getChildAt(i), this, state, deep)
                        i++
                    }
                }
            }
        }
    }

    override fun onPostMessage(
        webView: WebView,
        message: WebMessageCompat,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: JavaScriptReplyProxy
    ) {
        // The cast needs payload to be a WebViewSession; any other payload throws
        // ClassCastException before the message is read.
        val tracker = payload as WebViewSession
        // Extract method and data from message
        val messageData = message.data
        try {
            // The message must be a JSON object with a string "method" and an object "data";
            // anything that fails to parse is dropped and no reply is sent.
            val jsonMessage = JSONObject(messageData)
            val method = jsonMessage.getString("method")
            val data = jsonMessage.getJSONObject("data")
            ServiceFactory.handleAttestation(method, data)
        } catch (e: JSONException) {
            // Invalid message format, ignore
        }
    }
}
