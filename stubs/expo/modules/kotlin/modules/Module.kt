// A plain stand-in for the Expo modules host.
package expo.modules.kotlin.modules

class AppContext(val reactContext: android.content.Context?)

abstract class Module {
  var appContext = AppContext(null)
  val events = mutableListOf<Any>()

  abstract fun definition(): ModuleDefinition

  /**
   * Only appends to events here, unlike Expo, which emits the event to JavaScript.
   */
  fun sendEvent(name: String, body: Map<String, Any>) { events += name to body }
}

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  val functions = mutableMapOf<String, () -> Any?>()
  var onDestroy = {}

  init { block() }

  fun Name(name: String) = Unit
  fun Events(vararg names: String) = Unit
  fun <R> Function(name: String, body: () -> R) { functions[name] = body }
  fun OnDestroy(body: () -> Unit) { onDestroy = body }
}
