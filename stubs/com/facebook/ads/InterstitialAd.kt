// Stand-in for Facebook Audience Network, which is neither served here nor rebuilt: a load reports no fill
// on the main looper unless a test sets fill; show() reports the ad displayed, then dismissed.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

interface Ad

class AdError(val errorCode: Int, val errorMessage: String)

interface InterstitialAdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

class InterstitialAd(context: Context, placementId: String) : Ad {
    private var listener: InterstitialAdListener? = null
    var isAdLoaded = false
        private set

    class LoadAdConfig(val listener: InterstitialAdListener?)

    class LoadAdConfigBuilder {
        private var listener: InterstitialAdListener? = null
        fun withAdListener(listener: InterstitialAdListener) = apply { this.listener = listener }
        fun build() = LoadAdConfig(listener)
    }

    fun buildLoadAdConfig() = LoadAdConfigBuilder()

    fun loadAd(config: LoadAdConfig?) {
        listener = config?.listener
        Handler(Looper.getMainLooper()).post {
            isAdLoaded = fill
            if (fill) listener?.onAdLoaded(this) else listener?.onError(this, AdError(1001, "No fill"))
        }
    }

    fun show(): Boolean {
        listener?.onInterstitialDisplayed(this)
        listener?.onInterstitialDismissed(this)
        return true
    }

    /** Drops the listener, so no callback reaches a destroyed screen. */
    fun destroy() {
        listener = null
    }

    companion object {
        var fill = false
    }
}
