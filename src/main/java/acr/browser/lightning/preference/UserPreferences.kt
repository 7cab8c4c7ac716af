/*
 * Exposes four proxy settings backed by the private "settings" preferences file. Each getter
 * returns the stored value or its default, and each setter writes one key with apply().
 */
package acr.browser.lightning.preference

import android.app.Application
import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/** The proxy settings, kept in the app's SharedPreferences. */
@Singleton
class UserPreferences @Inject constructor(application: Application) {
    private val preferences = application.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * The !! cannot throw here because a non-null default is passed. apply() updates the in-memory
     * copy first, so a read right after a set already sees the new value.
     */
    var proxyHost: String
        get() = preferences.getString("proxyHost", "localhost")!!
        set(value) = preferences.edit().putString("proxyHost", value).apply()

    var proxyPort: Int
        get() = preferences.getInt("proxyPort", 8118)
        set(value) = preferences.edit().putInt("proxyPort", value).apply()

    var proxyUsername: String
        get() = preferences.getString("proxyUsername", "")!!
        set(value) = preferences.edit().putString("proxyUsername", value).apply()

    var proxyPassword: String
        get() = preferences.getString("proxyPassword", "")!!
        set(value) = preferences.edit().putString("proxyPassword", value).apply()
}
