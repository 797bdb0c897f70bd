package jp.co.galtarel.global_innovation_center.chonote

import android.os.Build
import android.os.Bundle
import app.recording.LaunchConfig
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import le.b_2

class MainActivity : ReactActivity() {

  override fun invokeDefaultOnBackPressed() {
    // On API 30 and below, back on the root activity sends the task to the background instead of
    // finishing it; moveTaskToBack returns false when this activity is not the task root.
    if (Build.VERSION.SDK_INT <= 30) {
      if (!moveTaskToBack(false)) {
      // For non-root activities, use the default implementation to finish them.
        super.invokeDefaultOnBackPressed()
      }
      return
    }
    super.invokeDefaultOnBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    je.d_2.a(this, LaunchConfig.DEFAULT)
    // Saved state is passed as null, so the React view always starts fresh after the process is
    // recreated.
    super.onCreate(null)

    b_2.e(this)
  }
  /**
   * Returns the name of the main component registered from JavaScript.
   */
  override fun getMainComponentName(): String = "main"
  /**
   * Returns the instance of the [ReactActivityDelegate], wrapping a [DefaultReactActivityDelegate].
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
                  ne.ReactActivityDelegateWrapper(this, false, object : DefaultReactActivityDelegate(
                  this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled) {})
}
