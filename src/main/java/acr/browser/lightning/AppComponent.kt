/*
 * Declares the app-wide Dagger graph: a factory binds the Application instance, and the graph
 * injects SplashActivity.
 */
package acr.browser.lightning

import android.app.Application
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component
interface AppComponent {

    fun inject(activity: SplashActivity)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): AppComponent
    }
}
