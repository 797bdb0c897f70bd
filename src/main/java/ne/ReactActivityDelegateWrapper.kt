package ne

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

/**
 * The ReactActivityDelegate that MainActivity runs, made around the delegate it is handed: it
 * loads that delegate's main component, with Fabric on only under the new architecture.
 */
class ReactActivityDelegateWrapper(
    activity: ReactActivity,
    private val isNewArchitectureEnabled: Boolean,
    delegate: ReactActivityDelegate
) : ReactActivityDelegate(activity, delegate.mainComponentName) {
    override fun isFabricEnabled(): Boolean = isNewArchitectureEnabled
}
