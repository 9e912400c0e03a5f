/*
 * Stand-in for Google Mobile Ads (AdMob), an ads service this project does not rebuild: a banner
 * whose load fails (no fill) unless a test says otherwise with AdView.loadsSucceed.
 */
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    private var adSize: AdSize? = null

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun loadAd(request: AdRequest) {
        // No check that size and unit ID are set; AdMob throws then.
        if (loadsSucceed) adListener?.onAdLoaded() else adListener?.onAdFailedToLoad(LoadAdError(3, "No fill"))
    }

    companion object {
        /** For tests only: banners load from now on. */
        @Volatile
        var loadsSucceed = false
    }
}
