package preferences

import android.content.Context
import android.content.SharedPreferences

/** The app's settings: its default SharedPreferences file. */
object PreferenceStore {
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
}
