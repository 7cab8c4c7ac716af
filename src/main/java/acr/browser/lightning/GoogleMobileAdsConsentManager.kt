/*
 * Wraps the User Messaging Platform's consent state. getInstance builds one manager on its first
 * call and returns that same object after that. Both properties read the shared ConsentInformation
 * again on every access. gatherConsent asks for a consent update and, on success, loads and shows
 * the form only if one is required. Either path ends in the one callback, with null or a
 * FormError.
 */
package acr.browser.lightning

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/** Gathers the user's consent for ads through the User Messaging Platform. */
class GoogleMobileAdsConsentManager private constructor(context: Context) {
    private val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)

    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    val isPrivacyOptionsRequired: Boolean
        get() = consentInformation.privacyOptionsRequirementStatus == PrivacyOptionsRequirementStatus.REQUIRED

    /** Updates the consent information, then shows the consent form where one is required. */
    fun gatherConsent(activity: Activity, onConsentGatheringComplete: (FormError?) -> Unit) {
        consentInformation.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            { UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, onConsentGatheringComplete) },
            onConsentGatheringComplete
        )
    }

    companion object {
        private var instance: GoogleMobileAdsConsentManager? = null

        /**
         * Once an instance exists, the context given to later calls is not used.
         */
        fun getInstance(context: Context): GoogleMobileAdsConsentManager =
            instance ?: GoogleMobileAdsConsentManager(context).also { instance = it }
    }
}
