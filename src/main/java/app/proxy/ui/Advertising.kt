/*
 * Shows a banner ad or, in its place, a matching banner that invites the user to go ad-free.
 * ConditionalBannerAd starts the consent-aware load once, then uses the ad-free flag to decide
 * what to show. It shows nothing until the flag is known and nothing if the user is ad-free.
 * Otherwise it shows an AdMob AdView, and if that ad fails to load, AdFreeFallbackBanner replaces
 * it at the same size. Every flag is remembered Compose state, so each write recomposes the banner
 * and swaps what is shown.
 */
package app.proxy.ui

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.daldalix.everyproxy.MainActivity
import com.daldalix.everyproxy.R

import kotlinx.coroutines.launch

/**
 * Ad banner composable that only shows if ads should be displayed
 * Based on user's ad_free preference
 */
@Composable
fun ConditionalBannerAd(
    modifier: Modifier = Modifier,
    adUnitId: String,
    adFreeFallbackOnClick: () -> Unit
) {
    val context = LocalContext.current
    // The cast requires this composable to be hosted in MainActivity; any other context makes it
    // throw ClassCastException.
    val activity = context as MainActivity
    val coroutineScope = rememberCoroutineScope()
    var adView: AdView? = null

    // Null means the ad-free preference is not yet known, so a nullable Boolean keeps "unknown"
    // apart from both real answers.
    val isAdFree = remember { mutableStateOf<Boolean?>(null) }
    val shouldShowAd = remember { mutableStateOf(false) }
    val adLoadFailed = remember { mutableStateOf(false) }
    val consentReady = remember { mutableStateOf(false) }
    val adsReady = remember { mutableStateOf(false) }

    // Keyed on Unit, so the load starts once when this composable enters composition, not on every
    // recomposition; it is handed the isAdFree and consentReady states.
    LaunchedEffect(Unit) {
        loadConsentAwareAds(context, activity, isAdFree, consentReady)
    }

    // Reruns whenever isAdFree changes: null leaves shouldShowAd false, false sets it to true, and
    // true keeps it false and marks adsReady.
    LaunchedEffect(isAdFree.value) {
        isAdFree.value?.also { value ->
            shouldShowAd.value = !value
            if (value) {
                adsReady.value = true
            }
        }
    }

    // While shouldShowAd is false this composable emits nothing at all.
    if (shouldShowAd.value) {
        // Nothing here clears adLoadFailed, so after one failure the fallback stays for the rest
        // of this composition.
        if (adLoadFailed.value) {
            AdFreeFallbackBanner(modifier = modifier, adSize = AdSize.BANNER, onClick = adFreeFallbackOnClick)
        } else {
            // Conditionally show the ad banner
            // Use AndroidView to wrap the AdView from Google AdMob
            AndroidView(
                factory = { ctx: Context ->
                    AdView(ctx).apply {
                        adView = this
                        // BANNER is the same size the fallback is given, so the bar keeps its
                        // height when one replaces the other.
                        setAdSize(AdSize.BANNER)
                        this.adUnitId = adUnitId
                        // The listener is attached before the request is made; setting
                        // adLoadFailed recomposes and replaces this AndroidView with the fallback
                        // banner.
                        adListener = object : AdListener() {
                            override fun onAdFailedToLoad(error: LoadAdError) {
                                adLoadFailed.value = true
                            }
                        }
                        // The factory runs only when the view is first created, so each AdView
                        // makes one request, launched in the composition's scope rather than
                        // inline.
                        coroutineScope.launch {
                            loadAd(AdRequest.Builder().build())
                        }
                    }
                },
                modifier = modifier
            )
        }
    }
}

/**
 * Banner shown in place of an ad, sized like the ad, inviting the user to go ad-free
 */
@Composable
fun AdFreeFallbackBanner(
    modifier: Modifier,
    adSize: AdSize,
    onClick: () -> Unit
) {
    // Scale the modifier with the adsize
    val scaledModifier = modifier
        .width(adSize.width.dp)
        .height(adSize.height.dp)
        .background(colorResource(R.color.subtle_blue_green_dark))
        .clickable { onClick() }

    // The caller's modifier comes first, then the ad's size: AdSize.BANNER gives 320 by 50, so the
    // box is 320 by 50 dp. Background and clickable follow the size, so the colour and the tap
    // area cover exactly that box.
    Box(
        modifier = scaledModifier,
        contentAlignment = Alignment.Center
    ) {
        // Icon, text and icon are centered together as one group inside the box.
        Row(
            verticalAlignment = Alignment.CenterVertically, // Vertically center content of the Row
            horizontalArrangement = Arrangement.Center // Center content horizontally
        ) {
            // The padding sits inside the 24 dp size, so the heart is drawn 18 dp wide with a 6 dp
            // gap before the text.
            Icon(
                painter = painterResource(id = R.drawable.baseline_favorite_24),
                contentDescription = "Go Ad-Free",
                tint = Color.White,
                modifier = Modifier
                    .size(24.dp)
                    .padding(end = 6.dp)
            )
            // Text size is in sp, so it follows the system font scale while the box stays at a
            // fixed dp size.
            Text(
                stringResource(R.string.ad_fallback_banner_text),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
            // Mirrors the first icon, with the 6 dp gap on the text side.
            Icon(
                painter = painterResource(id = R.drawable.baseline_favorite_24),
                contentDescription = "Go Ad-Free",
                tint = Color.White,
                modifier = Modifier
                    .size(24.dp)
                    .padding(start = 6.dp)
            )
        }
    }
}
