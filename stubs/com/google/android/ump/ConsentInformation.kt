/*
 * Stand-in for Google's User Messaging Platform (consent), not served here: no consent form is
 * required, so ads may be requested once the consent information is updated.
 */
package com.google.android.ump

import android.app.Activity

class ConsentInformation {
    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: Any?)
    }

    @Volatile
    private var updated = false

    fun canRequestAds() = updated

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    ) {
        // The failure listener is never called; every update succeeds and permits ads.
        updated = true
        activity.runOnUiThread { onSuccess.onConsentInfoUpdateSuccess() }
    }
}
