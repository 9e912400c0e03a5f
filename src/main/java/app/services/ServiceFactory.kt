/*
 * Provides process-wide singletons for billing, subscription state and proxy settings. It also
 * attaches a web-message listener to a WebView, and serves as a Netty channel factory and a
 * transport event transformer. Each getter reads the stored instance, then reads it again under a
 * lock on this factory before building one. handleAttestation parses an attest message and passes
 * its mechanism and arguments on to fetchDeviceData.
 */
package app.services

import android.content.Context
import android.content.SharedPreferences
import android.webkit.WebView
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import app.billing.BillingClientLifecycle
import app.billing.subscription.ProxyStateHolder
import app.context.AppContextHolder
import app.json.RectJsonFactory
import app.ping.SubscriptionVerifier
import app.session.WebViewSession
import app.subscription.SubscriptionStore
import app.util.Checks
import app.webbridge.WebMessageBridge
import com.google.android.datatransport.Transformer
import app.billing.client.LogEvent
import io.netty.bootstrap.ChannelFactory
import io.netty.channel.Channel
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.channel.socket.nio.NioSocketChannel
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import proxy.settings.ProxySettingsStore

/**
 * kind matters only to newChannel; registerOmidListener builds an instance with kind 4.
 */
class ServiceFactory(val kind: Int) : ChannelFactory<Channel>, Transformer<Any?, Any?> {

    /**
     * The unlocked read returns at once after the first build. The second read, under the lock,
     * keeps threads that synchronize on the same factory from each constructing an instance. Once
     * an instance is stored, later calls return it and ignore their arguments. The other two
     * getters follow the same pattern.
     */
    fun getBillingClientLifecycle(applicationContext: Context, coroutineScope: CoroutineScope): BillingClientLifecycle {
        val current = BillingClientLifecycle.instance
        if (current != null) {
            return current
        } else {
            synchronized(this) {
                val existing = BillingClientLifecycle.instance
                if (existing != null) {
                    return existing
                }

                val lifecycle = BillingClientLifecycle(applicationContext, coroutineScope)
                BillingClientLifecycle.instance = lifecycle
                return lifecycle
            }
        }
    }

    fun getSubscriptionRepository(applicationContext: Context, subscriptionLocalDataSource: SubscriptionStore, subscriptionRemoteDataSource: SubscriptionVerifier, billingClientLifecycle: BillingClientLifecycle, coroutineScope: CoroutineScope): ProxyStateHolder {
        val current = ProxyStateHolder.instance
        if (current != null) {
            return current
        } else {
            synchronized(this) {
                val existing = ProxyStateHolder.instance
                if (existing != null) {
                    return existing
                }

                val repository = ProxyStateHolder(applicationContext, subscriptionLocalDataSource, subscriptionRemoteDataSource, billingClientLifecycle, coroutineScope)
                ProxyStateHolder.instance = repository
                return repository
            }
        }
    }

    fun getPreferences(applicationContext: Context, sharedPreferences: SharedPreferences): ProxySettingsStore {
        val current = ProxySettingsStore.instanceWithContext
        if (current != null) {
            return current
        } else {
            synchronized(this) {
                val existing = ProxySettingsStore.instanceWithContext
                if (existing != null) {
                    return existing
                }

                val preferences = ProxySettingsStore(applicationContext, sharedPreferences)
                ProxySettingsStore.instanceWithContext = preferences
                return preferences
            }
        }
    }

    companion object {

        @JvmStatic
        fun registerOmidListener(webView: WebView?) {
            val listener = ServiceFactory(4)
            val session = WebViewSession()
            Checks.checkNotNull(webView, "WebView is null")
            session.webView = webView
            session.listener = listener
            val sessionWebView = session.webView as WebView

            // When the WebView lacks web message listener support, the session is already filled
            // in but no listener is registered.
            if (!WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                return
            }
            try {
                // Removing the listener by name first lets repeated calls on one WebView replace
                // it instead of adding a second; any failure here is caught and dropped.
                WebViewCompat.removeWebMessageListener(sessionWebView, "omidJsAttestationListener")
                val webMessageListenerAdapter = WebMessageBridge(session, 1)
                // The single * rule lets pages from any origin post to this listener.
                val allowedOriginRules: MutableSet<String> = HashSet(listOf("*"))
                WebViewCompat.addWebMessageListener(
                    sessionWebView,
                    "omidJsAttestationListener",
                    allowedOriginRules,
                    webMessageListenerAdapter
                )
            } catch (_: Exception) {
            }
        }

        @JvmStatic
        fun handleAttestation(action: String?, messageData: JSONObject?) {
            // Messages with any other action are ignored. A null messageData, or a missing
            // mechanism, version or attestationArgs, throws inside the try and ends the call with
            // no effect.
            if ("attest" == action) {
                try {
                    val mechanism = messageData!!.getString("mechanism")
                    val version = messageData.getString("version")

                    val attestationArgs = messageData.getJSONObject("attestationArgs")
                    val params = RectJsonFactory.toMap(attestationArgs)

                    // This is written after the conversion, so a version key inside
                    // attestationArgs is replaced by the top-level version.
                    params["version"] = version

                    val messageBridge = WebMessageBridge(params)
                    // No context arrives with the message, so the application context comes from
                    // AppContextHolder.
                    fetchDeviceData(AppContextHolder.instance.context.applicationContext, mechanism, messageBridge)
                } catch (_: Exception) {
                }
            }
        }
    }

    override fun newChannel(): Channel {
        // kind 15 builds server channels, every other kind client channels
        return when (kind) {
            15 ->  NioServerSocketChannel()
            else ->  NioSocketChannel()
        }
    }

    /**
     * Serializes one LogEvent to bytes for the transport; a null or non-LogEvent input throws
     * instead of returning.
     */
    override fun apply(event: Any?): Any? {
        return (event as LogEvent?)!!.toByteArray()
    }
}
