// Stand-in for Google's User Messaging Platform, which is neither served here nor rebuilt: no consent
// service is reached. An update answers at once that no consent is required (no form, ads may be
// requested, no privacy options), unless failUpdate is set, when it fails with a FormError.
package com.google.android.ump

import android.app.Activity
import android.content.Context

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
        updated = !UserMessagingPlatform.failUpdate
        if (!updated) return onFailure(FormError(2, "Consent information could not be updated."))
        privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED
        onSuccess()
    }
}

object UserMessagingPlatform {
    /** A test sets this to make consent updates fail. */
    var failUpdate = false

    fun getConsentInformation(context: Context) = ConsentInformation()

    fun loadAndShowConsentFormIfRequired(activity: Activity, onDismissed: (FormError?) -> Unit) = onDismissed(null)
}
