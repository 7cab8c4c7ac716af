package acr.browser.lightning

import android.app.Application
import android.os.Build

class BrowserApp : Application() {

    override fun onCreate() {
        super.onCreate()
        appComponent = DaggerAppComponent.factory().create(this)
    }

    companion object {
        private lateinit var appComponent: AppComponent

        @JvmStatic
        fun getAppComponent(): AppComponent = appComponent

        /** TLS 1.2, which an SSL proxy needs, is on by default from Lollipop. */
        @JvmStatic
        fun isProxySslSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }
}
