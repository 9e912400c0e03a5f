/*
 * Stand-in for Google's User Messaging Platform (consent), not served here: no consent form is
 * required, so ads may be requested once the consent information is updated.
 */
package com.google.android.ump

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}
