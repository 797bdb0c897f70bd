/*
 * Stand-in for the app's JS side, which is not part of these sources and whose engine (Hermes)
 * can't run on the JVM: the React context that native modules are made with, whose event emitter
 * hands every event a module emits to [events] and to [onEvent], as JS listeners would receive it;
 * and the promises that JS awaits.
 */
package js

import android.app.Application
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList

class JsSide(
  application: Application,
  private val onEvent: (String, Map<String, Any?>?) -> Unit = { _, _ -> }
) : ReactApplicationContext(application) {
  /** Each event's name with its parameters, in the order they were emitted. */
  val events = CopyOnWriteArrayList<Pair<String, Map<String, Any?>?>>()

  override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T {
    require(jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter::class.java) { "No JS module $jsInterface" }
    return jsInterface.cast(Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
      if (method.name == "emit") {
        val event = args[0] as String to (args[1] as ReadableMap?)?.toHashMap()
        events.add(event)
        onEvent(event.first, event.second)
      }
      null
    })
  }

  fun named(name: String) = events.filter { it.first == name }
}

/** A promise as JS awaits it: [result] completes with the resolved value, or fails with the rejection. */
fun promise(result: CompletableFuture<Any?>): Promise =
  Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, method, args ->
    if (method.name == "resolve") {
      result.complete(args[0])
    } else {
      result.completeExceptionally(args.filterIsInstance<Throwable>().firstOrNull() ?: Exception(args.joinToString()))
    }
    null
  } as Promise
