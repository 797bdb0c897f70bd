package je

import android.app.Activity
import app.recording.LaunchConfig

/** Called by MainActivity before its views exist, with how the launch is to look. */
object d_2 {
    fun a(activity: Activity, config: LaunchConfig) {
    }
}
