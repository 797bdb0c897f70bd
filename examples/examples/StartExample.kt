package examples

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.facebook.react.ReactRootView
import com.facebook.soloader.SoLoader
import jp.co.galtarel.global_innovation_center.chonote.MainActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app as Android does: Robolectric creates MainApplication from the manifest, then
 * MainActivity is launched to resumed. Prints what was started.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
  companion object {
    // SoLoader can't load native libraries on the JVM.
    @BeforeClass
    @JvmStatic
    fun soLoaderInTestMode() = SoLoader.setInTestMode()
  }

  @Test
  fun start() {
    val application: Application = RuntimeEnvironment.getApplication()
    println("application: ${application.javaClass.name}, SoLoader initialised: ${SoLoader.isInitialized()}, " +
      "night mode off: ${AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO}")
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity = controller.get()
    val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0)
    println("activity: ${activity.javaClass.name}, ${activity.lifecycle.currentState}, " +
      "content: ${content.javaClass.name} (React root view: ${content is ReactRootView})")
    controller.pause().stop().destroy()
  }
}
