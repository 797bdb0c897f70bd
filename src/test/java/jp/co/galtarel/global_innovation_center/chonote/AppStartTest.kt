package jp.co.galtarel.global_innovation_center.chonote

import android.app.Application
import android.content.res.Configuration
import android.os.Build
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import com.facebook.react.ReactRootView
import com.facebook.soloader.SoLoader
import ne.ApplicationLifecycleHook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

/** Records what reaches the application's lifecycle hook. */
@Implements(ApplicationLifecycleHook::class)
class ShadowLifecycleHook {
  companion object {
    val calls = mutableListOf<Any>()

    @Implementation
    @JvmStatic
    fun onApplicationCreate(application: Application) {
      calls.add(application)
    }

    @Implementation
    @JvmStatic
    fun onConfigurationChanged(application: Application, newConfig: Configuration) {
      calls.add(newConfig)
    }
  }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLifecycleHook::class])
class AppStartTest {
  companion object {
    @BeforeClass
    @JvmStatic
    fun soLoaderInTestMode() = SoLoader.setInTestMode()
  }

  @Test
  fun startsTheApplicationAndTheReactActivity() {
    val application = RuntimeEnvironment.getApplication()
    assertTrue(application is MainApplication)
    assertTrue(SoLoader.isInitialized())
    assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    assertSame(application, ShadowLifecycleHook.calls.last())

    val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
    assertEquals(MainActivity::class.java.name, launch.component!!.className)
    val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
    assertTrue(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) is ReactRootView)

    val newConfig = Configuration(application.resources.configuration)
    application.onConfigurationChanged(newConfig)
    assertSame(newConfig, ShadowLifecycleHook.calls.last())
  }

  private fun pressBack(sdk: Int): MainActivity {
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    activity.onBackPressed()
    return activity
  }

  @Test
  fun backMovesTheTaskBackOnApi30AndBelow() {
    val activity = pressBack(30)
    assertTrue(shadowOf(activity).isTaskMovedToBack)
    assertFalse(activity.isFinishing)
  }

  @Test
  fun backFinishesTheActivityAboveApi30() {
    val activity = pressBack(31)
    assertFalse(shadowOf(activity).isTaskMovedToBack)
    assertTrue(activity.isFinishing)
  }
}
