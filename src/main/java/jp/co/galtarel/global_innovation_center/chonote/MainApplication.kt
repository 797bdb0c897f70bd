/*
 * Sets up the React Native host for the process. The package list is the autolinked PackageList
 * plus AppPackage, and the bundle entry module is "index". Developer support and the new
 * architecture are off, and Hermes is on. On create it loads SoLoader, passes the application to
 * ApplicationLifecycleHook and keeps the app in light mode; configuration changes go to the same
 * hook.
 */
package jp.co.galtarel.global_innovation_center.chonote

import android.app.Application
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import app.recording.AppPackage
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.soloader.SoLoader
import ne.ApplicationLifecycleHook

class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: ReactNativeHost =
        object : DefaultReactNativeHost(this) {
            override fun getPackages(): MutableList<ReactPackage> =
                PackageList(this).packages.apply {        
                    add(AppPackage())               
                }

            override fun getJSMainModuleName(): String = "index"

            override fun getUseDeveloperSupport(): Boolean = false

            override val isNewArchEnabled: Boolean = false
            override val isHermesEnabled: Boolean = true
        }

    /**
     * The getter runs on every read and asks DefaultReactHost for a host built from the
     * reactNativeHost above.
     */
    override val reactHost: ReactHost
        get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

    override fun onCreate() {
        super.onCreate()
        // Runs right after super.onCreate, so native library loading is set up before the
        // lifecycle hook and any React startup.
        SoLoader.init(this, false)
        ApplicationLifecycleHook.onApplicationCreate(this)
        // MODE_NIGHT_NO keeps the light theme whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ApplicationLifecycleHook.onConfigurationChanged(this, newConfig)
    }
}
