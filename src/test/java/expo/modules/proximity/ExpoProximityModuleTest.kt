/*
 * Drives ExpoProximityModule under Robolectric against a fake proximity sensor of range 5. Tests
 * call its functions by name, push distance readings through the shadow sensor manager, then check
 * the recorded events or the listener registration.
 */
package expo.modules.proximity

import android.hardware.Sensor
import android.hardware.SensorManager
import expo.modules.kotlin.modules.AppContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder

@RunWith(RobolectricTestRunner::class)
class ExpoProximityModuleTest {
  // The host's part.
  val context = RuntimeEnvironment.getApplication()
  val manager = shadowOf(context.getSystemService(SensorManager::class.java))
  val sensor = SensorBuilder.newBuilder().setType(Sensor.TYPE_PROXIMITY).setMaximumRange(5f).build()
  val module = ExpoProximityModule()
  val definition = module.definition()

  init {
    manager.addSensor(sensor)
    // The stub's default AppContext holds a null context, so the application context is set before
    // any function runs.
    module.appContext = AppContext(context)
  }

  /**
   * getValue throws if no function of that name was registered.
   */
  fun call(name: String) = definition.functions.getValue(name)()

  fun read(distance: Float) = manager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(distance)).build())

  @Test fun example() {
    println("isAvailable: " + call("isAvailable"))
    call("start")
    listOf(0f, 3f, 5f, 8f).forEach(::read)
    call("stop")
    module.events.forEach(::println)
  }

  @Test fun isAvailable() {
    assertEquals(true, call("isAvailable"))
    manager.removeSensor(sensor)
    assertEquals(false, call("isAvailable"))
  }

  @Test fun startAndStop() {
    call("start")
    read(3f)
    read(5f)
    call("stop")
    read(3f)
    // 3 is below the range of 5, so it counts as near, and 5 equals the range, so it counts as
    // far; the read after stop adds no event.
    assertEquals("[(onProximityChange, {near=true, distance=3.0}), (onProximityChange, {near=false, distance=5.0})]", "${module.events}")
  }

  @Test fun destroy() {
    call("start")
    definition.onDestroy()
    // Passes only if the destroy hook unregistered the module as a sensor listener.
    assertEquals(false, manager.hasListener(module))
  }
}
