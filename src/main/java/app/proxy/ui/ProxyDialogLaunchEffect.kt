/*
 * Runs the one-time work behind a proxy dialog and picks the branch by mode. Modes 0 and 1 start a
 * background load of both host lists through ProxyListsLoader and log a screen view named for the
 * matching dialog. Any other mode asks the consent manager for fresh ad consent info and turns
 * adsConsentOk on once ads may be requested. Each branch dereferences only its own constructor
 * arguments with !!, so callers pass just those, and a missing one throws.
 */
package app.proxy.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.google.android.ump.ConsentRequestParameters
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ParametersBuilder
import app.consent.ConsentManager
import com.daldalix.everyproxy.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One-time setup when a proxy dialog appears.
 * Modes 0 and 1 load the host lists and log the screen view; any other mode requests ads consent.
 */
internal class ProxyDialogLaunchEffect(
    private val mode: Int,
    private val scope: CoroutineScope? = null,
    private val firebaseAnalytics: FirebaseAnalytics? = null,
    private val adsConsentMade: MutableState<Boolean>? = null,
    private val adsConsentOk: MutableState<Boolean>? = null,
    private val context: Context? = null,
    private val activity: MainActivity? = null,
    private val ipv4Addresses: SnapshotStateList<String>? = null,
    private val ipv6Addresses: SnapshotStateList<String>? = null,
) {
    suspend fun run() {
        when (mode) {
            0 -> {
                // The load runs as a child of the caller's scope on the IO dispatcher, so run
                // returns before the lists fill.
                scope!!.launch(Dispatchers.IO) {
                    ProxyListsLoader(0, ipv4Addresses, ipv6Addresses).load(this)
                }
                val params = ParametersBuilder()
                params.param(FirebaseAnalytics.Param.SCREEN_CLASS, "PacProxyViewDialog")
                firebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params.bundle)
            }

            1 -> {
                scope!!.launch(Dispatchers.IO) {
                    ProxyListsLoader(1, ipv4Addresses, ipv6Addresses).load(this)
                }
                val params = ParametersBuilder()
                params.param(FirebaseAnalytics.Param.SCREEN_CLASS, "ProxyViewDialog")
                firebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params.bundle)
            }

            else -> requestConsent()
        }
    }

    /**
     * Requests user consent via UMP ConsentManager;
     * sets [adsConsentOk] to true if ads are allowed
     */
    private fun requestConsent() {
        // adsConsentMade is set before the request, so later calls skip the flow until the flag
        // goes back to false.
        if (!adsConsentMade!!.value) {
            adsConsentMade.value = true
            val ctx = context!!
            // Lazily created shared instance, double-checked under the companion lock
            val mgr = ConsentManager.instance ?: synchronized(ConsentManager) {
                ConsentManager.instance ?: ConsentManager(ctx).also { ConsentManager.instance = it }
            }
            val mActivity = activity!!
            // Used for both the success and the failure listener, so adsConsentOk follows
            // canRequestAds whichever way the update ends; it is only ever set to true, never back
            // to false.
            val callback = {
                if (mgr.consentInfo.canRequestAds()) adsConsentOk!!.value = true
            }
            val params = ConsentRequestParameters.Builder().build()
            mgr.consentInfo.requestConsentInfoUpdate(
                mActivity,
                params,
                { callback() },
                { callback() },
            )
            // Checked again at once against the consent state the manager already holds, so a
            // stored consent can turn adsConsentOk on before the update returns.
            if (mgr.consentInfo.canRequestAds()) {
                adsConsentOk!!.value = true
            }
        }
    }
}
