package ne

import android.app.Application
import android.content.res.Configuration

/**
 * The application's lifecycle hook: MainApplication calls b when it is created and c on each
 * configuration change. The app has no work of its own to hang on either.
 */
object a_2 {
    @JvmStatic
    fun b(application: Application) {
    }

    @JvmStatic
    fun c(application: Application, newConfig: Configuration) {
    }
}
