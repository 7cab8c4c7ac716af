// Stand-in for Google's User Messaging Platform, which is neither served here nor rebuilt: no consent
// service is reached. An update answers on the main looper's next turn that no consent is required (no form,
// ads may be requested, no privacy options), unless failUpdate is set, when it fails at once with a FormError.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

class ConsentInformation internal constructor() {
    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    private var updated = false
    var privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN
        private set

    fun canRequestAds() = updated

    fun requestConsentInfoUpdate(
        activity: Activity, params: ConsentRequestParameters, onSuccess: () -> Unit, onFailure: (FormError) -> Unit
    ) {
        if (UserMessagingPlatform.failUpdate) {
            updated = false
            return onFailure(FormError(2, "Consent information could not be updated."))
        }
        Handler(Looper.getMainLooper()).post {
            updated = true
            privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED
            onSuccess()
        }
    }
}

object UserMessagingPlatform {
    /** A test sets this to make consent updates fail. */
    var failUpdate = false

    fun getConsentInformation(context: Context) = ConsentInformation()

    fun loadAndShowConsentFormIfRequired(activity: Activity, onDismissed: (FormError?) -> Unit) = onDismissed(null)
}
