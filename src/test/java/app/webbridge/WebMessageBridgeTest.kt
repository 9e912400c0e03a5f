/*
 * Tests WebMessageBridge under Robolectric, both as a WebView message listener and through its
 * view helpers. Posted messages go through onPostMessage, and the test reads their effect from
 * DeviceAttestation.requests. That list is shared, so it is cleared before each test, and the one
 * accepted mechanism is registered afresh. The viewState and visitChildren tests build real view
 * trees and compare screen rectangles and visit order.
 */
package app.webbridge

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import androidx.webkit.JavaScriptExecutionException
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewOutcomeReceiver
import app.context.AppContextHolder
import app.services.ServiceFactory
import app.session.WebViewSession
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppGraph

@RunWith(RobolectricTestRunner::class)
class WebMessageBridgeTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /** The listener as ServiceFactory.registerOmidListener builds it for a WebView's session. */
    private val listener = WebMessageBridge(WebViewSession().apply {
        webView = WebView(context)
        listener = ServiceFactory(4)
    }, 1)

    /**
     * Replies are discarded, since the tests look only at the recorded requests.
     */
    private val replyProxy = object : JavaScriptReplyProxy() {
        override fun postMessage(message: String) {}
        override fun postMessage(arrayBuffer: ByteArray) {}
        override fun executeJavaScript(script: String, callback: WebViewOutcomeReceiver<String, JavaScriptExecutionException>?) {}
    }

    @Before
    fun setUp() {
        AppGraph.fresh()
        AppContextHolder.instance.context = context
        // Registering the mechanism as available is what lets an attest message through. Other
        // names stay unregistered.
        AttestationRegistry.mechanisms["FireTVFOSDAT"] = AttestationRegistry.Mechanism(true)
        // requests is shared between tests, so it is emptied first.
        DeviceAttestation.requests.clear()
    }

    /**
     * Passes a new WebView, a source origin and true for the main frame, in the argument order of
     * WebMessageListener.
     */
    private fun post(data: String) = listener.onPostMessage(
        WebView(context), WebMessageCompat(data), Uri.parse("https://ads.example"), true, replyProxy
    )

    @Test
    fun anAttestMessageReachesTheDeviceWithItsArgumentsAndVersion() {
        post("""{"method":"attest","data":{"mechanism":"FireTVFOSDAT","version":"1.4","attestationArgs":{"nonce":"n-1"}}}""")
        assertEquals(1, DeviceAttestation.requests.size)
        // version and the entries of attestationArgs arrive together in one flat payload map.
        val params = DeviceAttestation.requests[0]!!.payload as Map<*, *>
        assertEquals("1.4", params["version"])
        assertEquals("n-1", params["nonce"])
    }

    @Test
    fun malformedMessagesAndOtherMechanismsAreIgnored() {
        // Four near misses: not JSON, no data, an unregistered mechanism, and a method other than
        // attest. None of them may add a request.
        post("not json")
        post("""{"method":"attest"}""")
        post("""{"method":"attest","data":{"mechanism":"Other","version":"1","attestationArgs":{}}}""")
        post("""{"method":"other","data":{"mechanism":"FireTVFOSDAT","version":"1","attestationArgs":{}}}""")
        assertTrue(DeviceAttestation.requests.isEmpty())
    }

    @Test
    fun viewStateGivesTheRectangleOfALaidOutView() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        val child = View(activity)
        parent.addView(child, FrameLayout.LayoutParams(100, 50).apply { leftMargin = 10; topMargin = 20 })
        activity.setContentView(parent)
        // Idling the main looper runs the layout pass; without it the views would have no size or
        // position.
        shadowOf(Looper.getMainLooper()).idle()
        val parentOnScreen = IntArray(2).also { parent.getLocationOnScreen(it) }

        // Expected: the parent's screen position plus the margins 10 and 20, and the 100 by 50
        // size from the layout params.
        val state = WebMessageBridge(0).viewState(child)
        assertEquals(
            listOf(parentOnScreen[0] + 10, parentOnScreen[1] + 20, 100, 50),
            listOf("x", "y", "width", "height").map { state.getInt(it) }
        )
        // A null view yields a zero rectangle rather than an error.
        assertEquals(0, WebMessageBridge(0).viewState(null).getInt("width"))
    }

    @Test
    fun visitChildrenGoesInZOrderOnlyWhenAsked() {
        val parent = FrameLayout(context)
        // The children are added with z 2, 0 and 1, so their z order is children[1], children[2],
        // children[0].
        val children = listOf(2f, 0f, 1f).map { z -> View(context).apply { this.z = z }.also(parent::addView) }
        val visited = ArrayList<View>()
        val bridge = WebMessageBridge(0)
        bridge.visitChildren(parent, JSONObject(), { view, _, _, _ -> visited.add(view) }, true, false)
        assertEquals(listOf(children[1], children[2], children[0]), visited)
        visited.clear()
        // With the flag off, children are visited in the order they were added.
        bridge.visitChildren(parent, JSONObject(), { view, _, _, _ -> visited.add(view) }, false, false)
        assertEquals(children, visited)
    }
}
