/*
 * Holds the UMP consent information for a context, with a companion that shares a ServiceFactory
 * and a volatile singleton slot.
 */
package app.consent

import android.content.Context
import app.services.ServiceFactory
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

class ConsentManager(context: Context) {
    val consentInfo: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)

    companion object {
        val helper = ServiceFactory(8)

        @Volatile
        var instance: ConsentManager? = null
    }
}
