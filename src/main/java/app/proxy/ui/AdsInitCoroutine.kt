/*
 * Initializes the Mobile Ads SDK only when the premium flag is known and true and adsInitState is
 * still false. adsLoadedState turns true later, from the SDK's completion callback.
 */
package app.proxy.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.android.gms.ads.MobileAds

internal suspend fun AdsInitCoroutine(isPremiumUserState: MutableState<Boolean?>, context: Context, adsInitState: MutableState<Boolean>, adsLoadedState: MutableState<Boolean>) {
  if (isPremiumUserState.value != null) {
    if (isPremiumUserState.value == true) {
      if (!adsInitState.value) {
        // Set to true immediately to prevent multiple calls to MobileAds.initialize(...)
        adsInitState.value = true

        MobileAds.initialize(context) { adsLoadedState.value = true }
      }
    }
  }

}
