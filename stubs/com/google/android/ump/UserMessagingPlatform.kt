/*
 * Stand-in for Google's User Messaging Platform (consent), not served here: no consent form is
 * required, so ads may be requested once the consent information is updated.
 */
package com.google.android.ump

import android.content.Context

object UserMessagingPlatform {
    private val information = ConsentInformation()

    @JvmStatic
    fun getConsentInformation(context: Context) = information
}
