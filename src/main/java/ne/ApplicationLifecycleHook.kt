package ne

import android.app.Application
import android.content.res.Configuration

/**
 * The application's lifecycle hook: MainApplication calls onApplicationCreate when it is created
 * and onConfigurationChanged on each configuration change. The app has no work of its own to hang
 * on either.
 */
object ApplicationLifecycleHook {
    @JvmStatic
    fun onApplicationCreate(application: Application) {
    }

    @JvmStatic
    fun onConfigurationChanged(application: Application, newConfig: Configuration) {
    }
}
