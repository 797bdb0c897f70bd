/*
 * Stand-in for React Native's native bridge, which can't load on the JVM: Arguments makes its maps
 * in C++ (WritableNativeMap), so under Robolectric it makes React Native's Java map instead.
 */
package js

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.WritableMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Only createMap is replaced; other Arguments methods run unchanged.
 */
@Implements(Arguments::class)
class ShadowArguments {
  companion object {
    @Implementation
    @JvmStatic
    fun createMap(): WritableMap = JavaOnlyMap()
  }
}
