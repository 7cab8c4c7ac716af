package acr.browser.lightning

import acr.browser.lightning.preference.UserPreferences
import acr.browser.lightning.utils.Server

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.ump.FormError

import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject

import org.json.JSONArray
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {
    private lateinit var requestQueue: RequestQueue
    private var textView: TextView? = null
    private var selectedServer: Server? = null
    private val SPLASH_DELAY: Long = 1000
    private var mDelayHandler: Handler? = null

    @Inject
    lateinit var userPreferences: UserPreferences

    private var fInterstitialAd: com.facebook.ads.InterstitialAd? = null
    var admobInterstitialAd: InterstitialAd? = null

    private lateinit var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    private val isLoadCalled = AtomicBoolean(false)

    /**
     * finish() keeps the splash screen out of the back stack.
     */
    fun toMainActivity() {
        startActivity(Intent(applicationContext, MainActivity::class.java))
        finish()
    }

    /**
     * The isFinishing check stops a delayed post from opening MainActivity a second time after
     * another path has already finished the splash.
     */
    internal val mRunnable = Runnable {
        if (!isFinishing) {
            toMainActivity()
        }
    }

    companion object {
        init {
            // The external functions below need this library, and the companion init loads it when
            // the class is first initialized.
            System.loadLibrary("native-lib")
        }

        @JvmStatic
        private var REQUEST_CONNECT = 442
    }

    external fun updateStatusUrl(): String

    external fun proxySsl(): String

    external fun proxyHttp(): String

    external fun proxyUsername(): String


    external fun admobUrl(): String
    external fun fanInterstitialSplashId(): String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BrowserApp.getAppComponent().inject(this)
        setContentView(R.layout.activity_splash)
        requestQueue = Volley.newRequestQueue(applicationContext)
        textView = findViewById(R.id.textView1)
        textView!!.text = getString(R.string.splash_loading)
        mDelayHandler = Handler()
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(applicationContext)
        googleMobileAdsConsentManager.gatherConsent(
            this@SplashActivity
        ) { consentError: FormError? ->
            consentError?.let {
                // Consent gathering reported an error.
                Log.d("TAG", "${it.errorCode}: ${it.message}")
            }
            if (googleMobileAdsConsentManager.canRequestAds) {
                initializeMobileAdsSdk()
            }

            if (googleMobileAdsConsentManager.isPrivacyOptionsRequired) {
                // Regenerate the options menu to include a privacy setting.
                invalidateOptionsMenu()
            }
        }

        // Without ad consent the status check still runs here, so startup does not wait on the
        // consent form.
        if (googleMobileAdsConsentManager.canRequestAds) {
            initializeMobileAdsSdk()
        }else{
            load()
        }



    }

    private fun initializeMobileAdsSdk() {
        // Both the consent callback and onCreate can reach this method, so getAndSet lets only the
        // first caller initialize the SDK.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this) {}
        load()
    }

    private fun load(){
        // Only the first call, from onCreate or a later consent, checks the status.
        if (isLoadCalled.getAndSet(true)) {
            return
        }
        val url = updateStatusUrl()
        val postRequest = JsonArrayRequest(
            Request.Method.GET, url, null,
            { response: JSONArray ->
                // response
                try {
                    // Only the first array element is read. A "status_14" of "1" shows the update
                    // dialog and stops the startup chain; any other value or a parse error moves
                    // on to the proxy step.
                    val jsonObject = response.getJSONObject(0)
                    if (jsonObject.getString("status_14") == "1") {
                        val url = jsonObject.getString("azka_update_14")
                        showUpdateDialog(url)
                    } else {
                        loadProxy()
                    }

                } catch (e: Exception) {
                    loadProxy()
                    Log.d("Reformatika", "Error ngab " + e)
                    e.printStackTrace()
                }
            },
            { error: VolleyError ->
                // error
                Log.i("SERVER_", error.toString())
                loadProxy()
                error.printStackTrace()
            })

        requestQueue.add(postRequest)
    }

    private fun loadProxy(){
        // Picks which proxy list to fetch, based on whether the app supports an SSL proxy.
        if (BrowserApp.isProxySslSupported()){
            loadSsl()
        }else loadHttp()
    }

    /**
     * The dialog is not cancelable, so the user can only open the update link or leave with Exit.
     */
    private fun showUpdateDialog(url : String) {
        // Create the dialog
        AlertDialog.Builder(this)
            .setTitle("Update Available !")
            .setMessage("Pembaruan aplikasi telah tersedia.\nUpdate sekarang")
            .setCancelable(false)
            .setPositiveButton("Update") { dialog, which ->
                // Code to execute when the "Update" Button is clicked
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url)
                    )
                )
            }
            .setNegativeButton("Exit") { dialog, which ->
                // Code to execute when the "Exit" Button is clicked
                finish()
            }
            .show()
    }

    private fun loadSsl() {
        val url = proxySsl()

        val postRequest = JsonArrayRequest(
            Request.Method.GET, url, null,
            { response: JSONArray ->
                // response
                try {

                    // An empty array makes nextInt(0) throw IllegalArgumentException, which the
                    // catch turns into going straight to MainActivity with no proxy stored.
                    val randomIndex = Random().nextInt(response.length())
                    val jsonObject = response.getJSONObject(randomIndex)
                    // The whole entry is read before any preference is written, so a bad port
                    // string (NumberFormatException) or a missing field leaves the stored proxy as it was.
                    val host = jsonObject.getString("server")
                    val port = Integer.parseInt(jsonObject.getString("port"))
                    val password = jsonObject.getString("password")
                    userPreferences.proxyHost = host
                    userPreferences.proxyPort = port
                    // Entries in this list carry no username, so it comes from the native
                    // proxyUsername() instead of the response.
                    userPreferences.proxyUsername = proxyUsername()
                    userPreferences.proxyPassword = password

                    // Ads load only after a proxy entry was stored; any failure above skips ads
                    // and opens MainActivity directly.
                    loadFan()

                } catch (e: Exception) {
                    Log.d("Reformatika", "Error ngab " + e)
                    toMainActivity()
                }
            },
            { error: VolleyError ->
                // error
                Log.i("SERVER_", error.toString())
                toMainActivity()
            })

        requestQueue.add(postRequest)
    }

    private fun loadHttp() {
        val url = proxyHttp()

        val postRequest = JsonArrayRequest(
            Request.Method.GET, url, null,
            { response: JSONArray ->
                // response
                try {

                    val randomIndex = Random().nextInt(response.length())
                    val jsonObject = response.getJSONObject(randomIndex)
                    val host = jsonObject.getString("server")
                    val port = Integer.parseInt(jsonObject.getString("port"))
                    // Unlike the SSL list, each HTTP entry supplies its own username.
                    val username = jsonObject.getString("username")
                    val password = jsonObject.getString("password")
                    userPreferences.proxyHost = host
                    userPreferences.proxyPort = port
                    userPreferences.proxyUsername = username
                    userPreferences.proxyPassword = password

                    loadFan()

                } catch (e: Exception) {
                    Log.d("Reformatika", "Error ngab " + e)
                    toMainActivity()
                }
            },
            { error: VolleyError ->
                // error
                Log.i("SERVER_", error.toString())
                toMainActivity()
            })

        requestQueue.add(postRequest)
    }

    private fun loadInterstitialAdmobS() {
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(
            this, admobUrl(), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Handle the error
                    Log.d("admob", adError.toString())
                    admobInterstitialAd = null
                    // When AdMob cannot load either, MainActivity opens after SPLASH_DELAY (1000
                    // ms); onDestroy removes this post if it is still pending.
                    mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    admobInterstitialAd = interstitialAd
                    Log.d("admob", "adLoaded")

                    admobInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            admobInterstitialAd = null
                            toMainActivity()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                            // Called when fullscreen content failed to show.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            Log.d("admob", adError.message)
                            admobInterstitialAd = null
                            toMainActivity()
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d("admob", "shown")
                            // Cleared once shown so that the delayed show call cannot display the
                            // same ad again; moving on is left to the dismiss callback.
                            admobInterstitialAd = null
                        }
                    }

                    // Posted on mDelayHandler, whose callbacks onDestroy clears, so a splash destroyed
                    // within these 3000 ms neither shows the ad nor opens MainActivity.
                    mDelayHandler!!.postDelayed({
                        runOnUiThread {
                            admobInterstitialAd?.show(this@SplashActivity)
                        }
                    }, 3000)

                }
            }
        )
    }

    private fun loadFan() {
        // Instantiate an InterstitialAd object.
        fInterstitialAd = com.facebook.ads.InterstitialAd(this, fanInterstitialSplashId())


        // Create listeners for the Interstitial Ad
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial ad displayed callback
                Log.d("FAN_", "onInterstitialDisplayed: ")

            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback
                Log.d("FAN_", "onInterstitialDismissed: ")
                // Dismissing the Facebook Audience Network interstitial is the step that opens
                // MainActivity on this path.
                toMainActivity()
            }

            // A Facebook Audience Network error falls back to an AdMob interstitial, which then
            // leads on to MainActivity.
            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
                Log.d("FAN_", "onError: " + adError.errorMessage)
                loadInterstitialAdmobS()
            }

            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("FAN_", "onAdLoaded: ")
                // Show the ad
                if (fInterstitialAd?.isAdLoaded == true) {
                    fInterstitialAd?.show()
                }
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
                Log.d("FAN_", "onAdClicked: ")
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
                Log.d("FAN_", "onLoggingImpression: ")
            }
        }

        fInterstitialAd?.loadAd(
            fInterstitialAd?.buildLoadAdConfig()
                ?.withAdListener(interstitialAdListener)
                ?.build()
        )
    }

    /**
     * Releases the Facebook Audience Network ad, stops the request queue's threads and drops any
     * pending mRunnable or AdMob show, so MainActivity is not opened from a destroyed splash.
     */
    override fun onDestroy() {
        // Destroy the ad
        if (fInterstitialAd != null) {
            fInterstitialAd!!.destroy()
        }
        if (mDelayHandler != null) {
            mDelayHandler!!.removeCallbacksAndMessages(null)
        }
        requestQueue.stop()
        super.onDestroy()
    }
}
