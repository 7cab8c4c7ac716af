// Stand-in for the Google Mobile Ads SDK, which is neither served here nor rebuilt: no ad network is reached.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /** Whether initialize ran; a test resets it. */
    var initialized = false

    fun initialize(context: Context, onComplete: () -> Unit) {
        initialized = true
        onComplete()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}
