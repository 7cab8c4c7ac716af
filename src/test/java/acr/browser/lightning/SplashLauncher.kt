package acr.browser.lightning

import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app under Robolectric as Android would, against the server that native-lib names, and prints what a
 * person would see. Run by the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class SplashLauncher {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        println("Splash shows: " + splash.findViewById<TextView>(R.id.textView1)!!.text)
        val end = System.currentTimeMillis() + 20_000
        while (!splash.isFinishing && ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        (ShadowDialog.getLatestDialog() as AlertDialog?)?.let {
            val title = it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text
            println("Dialog: $title / " + it.findViewById<TextView>(android.R.id.message)!!.text)
        }
        with(splash.userPreferences) {
            println("Stored proxy: host $proxyHost, port $proxyPort, username $proxyUsername, password $proxyPassword")
        }
        println("Opened: " + (shadowOf(splash).nextStartedActivity?.component?.className ?: "nothing"))
    }
}
