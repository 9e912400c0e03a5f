/*
 * Stand-in for Google Mobile Ads (AdMob), an ads service this project does not rebuild: a banner
 * whose load fails (no fill) unless a test says otherwise with AdView.loadsSucceed.
 */
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun interface OnInitializationCompleteListener {
        fun onInitializationComplete(status: Any)
    }

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // Status is Unit here; AdMob passes an InitializationStatus.
        listener.onInitializationComplete(Unit)
    }
}
