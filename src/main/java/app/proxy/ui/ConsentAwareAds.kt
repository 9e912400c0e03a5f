package app.proxy.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.daldalix.everyproxy.EveryProxyApplication
import com.daldalix.everyproxy.MainActivity

/**
 * Asks for ads consent (ProxyDialogLaunchEffect's consent mode), then follows the subscription: a
 * subscriber is ad-free, anyone else gets the ads SDK started once consent allows ads.
 */
internal suspend fun loadConsentAwareAds(
    context: Context,
    activity: MainActivity,
    isAdFree: MutableState<Boolean?>,
    consentReady: MutableState<Boolean>
) {
    ProxyDialogLaunchEffect(
        2, adsConsentMade = mutableStateOf(false), adsConsentOk = consentReady, context = context, activity = activity
    ).run()
    val adsInitialised = mutableStateOf(false)
    val adsLoaded = mutableStateOf(false)
    (context.applicationContext as EveryProxyApplication).subscriptionRepository.isSubscribed.collect { subscribed ->
        isAdFree.value = subscribed
        AdsInitCoroutine(mutableStateOf(!subscribed && consentReady.value), context, adsInitialised, adsLoaded)
    }
}
