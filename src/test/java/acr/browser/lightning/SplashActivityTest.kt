/*
 * Drives SplashActivity under Robolectric against a local HTTP server that the companion starts
 * once and keeps for every test. Each start() puts response bodies into routes, and the handler
 * records each requested path in asked. Replies and ad or consent callbacks arrive on other
 * threads or as posted main-looper tasks, so waitFor and proxyStored pump the looper until a
 * condition holds. assertOpensMain then checks when MainActivity is launched.
 */
package acr.browser.lightning

import acr.browser.lightning.preference.UserPreferences
import android.content.Intent
import android.os.Build
import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.ump.UserMessagingPlatform
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * The fill, failUpdate and initialized switches are static, so a value set by one test would
     * otherwise carry into the next.
     */
    @After
    fun resetStandIns() {
        com.facebook.ads.InterstitialAd.fill = false
        InterstitialAd.fill = false
        UserMessagingPlatform.failUpdate = false
        MobileAds.initialized = false
    }

    @Test
    fun opensWithTheLoadingText() {
        val splash = start().get()
        assertEquals(splash.getString(R.string.splash_loading), splash.findViewById<TextView>(R.id.textView1)!!.text)
    }

    @Test
    fun updateDialogOffersTheUpdateOrExit() {
        // A status_14 of "1" with an update link must bring up a non-cancelable dialog, and at
        // that point only the status file has been requested.
        val splash = start(status = """[{"status_14": "1", "azka_update_14": "http://localhost/update"}]""").get()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(listOf("/status.json"), asked)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "http://localhost/update", intent.action to intent.dataString)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun sslProxyIsStoredWholeThenMainOpensAfterOneSecond() {
        val splash = proxyStored(start())
        val preferences = splash.userPreferences
        val entry = listOf(preferences.proxyHost, preferences.proxyPort.toString(), preferences.proxyPassword)
        // Either SSL row may be picked, so host, port and password are checked together as one
        // triple; a mix such as a.localhost with 8443 fails.
        assertTrue(entry.toString(), entry in listOf(listOf("a.localhost", "3128", "ssl-a"), listOf("b.localhost", "8443", "ssl-b")))
        assertEquals("stand-in-user", preferences.proxyUsername)
        assertEquals(listOf("/status.json", "/ssl.json"), asked)
        assertOpensMain(splash, afterMillis = 1000)
    }

    @Test
    fun httpProxyBelowLollipopStoresTheEntrysOwnUsername() {
        // Lowering SDK_INT makes isProxySslSupported false, so the HTTP list is the one served.
        // The finally block resets SDK_INT before any assertion can throw.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.KITKAT)
        val preferences = try {
            proxyStored(start(http = """[{"server": "h.localhost", "port": "8080", "username": "u", "password": "p"}]""")).userPreferences
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        assertEquals(listOf("h.localhost", 8080, "u", "p"), preferences.run { listOf(proxyHost, proxyPort, proxyUsername, proxyPassword) })
    }

    @Test
    fun filledAdIsShownAndDismissedThenMainOpens() {
        // A Facebook fill must lead to MainActivity at once, while an AdMob fill alone must lead
        // to it 3000 ms later.
        com.facebook.ads.InterstitialAd.fill = true
        assertOpensMain(proxyStored(start()), afterMillis = 0)
        com.facebook.ads.InterstitialAd.fill = false
        InterstitialAd.fill = true
        assertOpensMain(proxyStored(start()), afterMillis = 3000)
    }

    @Test
    fun failedStatusCheckStillTakesAProxy() {
        // A null body leaves the path unrouted, so the server answers 404, and "[]" is an empty
        // list. In both cases a proxy must still be stored.
        for (status in listOf(null, "[]")) {
            proxyStored(start(status = status))
        }
    }

    @Test
    fun badListKeepsTheStoredProxyAndOpensMainAtOnce() {
        // A port of "x" is not a number, and null makes the list a 404. Either way the seeded
        // kept.localhost must survive.
        for (ssl in listOf("""[{"server": "x.localhost", "port": "x", "password": "p"}]""", null)) {
            val splash = start(ssl = ssl).get()
            waitFor { splash.isFinishing }
            assertEquals("kept.localhost", splash.userPreferences.proxyHost)
            assertOpensMain(splash, afterMillis = 0)
        }
    }

    @Test
    fun destroyedSplashOpensNothingLater() {
        // Destroying the splash and then idling 4 s, past the 3000 ms AdMob wait, shows that no
        // pending launch fires on either ad path.
        for (admobFills in listOf(false, true)) {
            InterstitialAd.fill = admobFills
            val controller = start()
            proxyStored(controller)
            controller.pause().stop().destroy()
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4))
            assertNull(shadowOf(controller.get()).nextStartedActivity)
        }
    }

    @Test
    fun statusIsCheckedOnceWhenConsentFailsOrComesLater() {
        // After the failure, consent comes only after onCreate.
        for (consentFails in listOf(true, false)) {
            // When the consent update fails, MobileAds must stay uninitialized. In both cases the
            // status file is fetched exactly once.
            UserMessagingPlatform.failUpdate = consentFails
            proxyStored(start())
            assertEquals(!consentFails, MobileAds.initialized)
            assertEquals(1, asked.count { it == "/status.json" })
        }
    }

    private fun start(
        status: String? = """[{"status_14": "0"}]""",
        ssl: String? = """[{"server": "a.localhost", "port": "3128", "password": "ssl-a"},
            {"server": "b.localhost", "port": "8443", "password": "ssl-b"}]""",
        http: String? = null
    ): ActivityController<SplashActivity> {
        routes.clear()
        asked.clear()
        mapOf("/status.json" to status, "/ssl.json" to ssl, "/http.json" to http).forEach { (path, body) ->
            if (body != null) routes[path] = body
        }
        // A fresh UserPreferences on the same Application writes the file the activity reads. The
        // empty password is what proxyStored waits to see replaced.
        UserPreferences(RuntimeEnvironment.getApplication()).apply {
            proxyHost = "kept.localhost"
            proxyPassword = ""
        }
        return Robolectric.buildActivity(SplashActivity::class.java).setup()
    }

    /** Runs the main looper until the splash has stored a proxy, and all that follows at once has run. */
    private fun proxyStored(controller: ActivityController<SplashActivity>): SplashActivity =
        controller.get().also { splash -> waitFor { splash.userPreferences.proxyPassword != "" } }

    private fun waitFor(condition: () -> Boolean) {
        // Up to 500 rounds of a 20 ms sleep and an idle, about 10 s in all, let the server thread
        // answer. Each idle then runs the looper tasks queued meanwhile.
        repeat(500) {
            if (condition()) return
            Thread.sleep(20)
            shadowOf(getMainLooper()).idle()
        }
        fail("timed out")
    }

    private fun assertOpensMain(splash: SplashActivity, afterMillis: Long) {
        if (afterMillis > 0) {
            // For afterMillis 1000, the looper advances 999 ms and no activity may have started
            // yet. The final 1 ms must then bring the MainActivity intent.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(afterMillis - 1))
            assertNull(shadowOf(splash).nextStartedActivity)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1))
        }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)
        assertTrue(splash.isFinishing)
    }

    companion object {
        /**
         * Both collections are concurrent because the handler writes them on the server's thread
         * while tests read and clear them.
         */
        private val routes = ConcurrentHashMap<String, String>()
        private val asked = CopyOnWriteArrayList<String>()

        /**
         * The server starts once, when the companion loads, and is never stopped, so every test
         * shares it on localhost port 8089.
         */
        init {
            HttpServer.create(InetSocketAddress("localhost", 8089), 0).apply {
                createContext("/") { exchange ->
                    asked += exchange.requestURI.path
                    val body = routes[exchange.requestURI.path]?.toByteArray()
                    // Paths with no route get 404 and a length of -1, which means no body is sent.
                    exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                    body?.let { exchange.responseBody.write(it) }
                    exchange.close()
                }
                start()
            }
        }
    }
}
