package le

import android.app.Activity

/** Called by MainActivity once its React views are created. */
object b_2 {
    fun e(activity: Activity) {
    }
}
