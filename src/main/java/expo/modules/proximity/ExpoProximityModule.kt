/*
 * Streams the device proximity sensor to JavaScript: start registers this module as the sensor
 * listener, each reading becomes an onProximityChange event, and stop or module destruction
 * unregisters it. The listening flag is the shared state that keeps start and stop from acting
 * twice.
 */
package expo.modules.proximity

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class ExpoProximityModule : Module(), SensorEventListener {

  private var proximitySensor: Sensor? = null
  /**
   * Overwritten with the sensor's maximumRange on start; readings below it count as near.
   */
  private var maxRange = 5f
  private var listening = false

  override fun definition() = ModuleDefinition {
    Name("ExpoProximity")

    Events("onProximityChange")

    Function("isAvailable") {
      val manager = sensorManager()
      manager?.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null
    }

    Function("start") {
      val manager = sensorManager()
      val sensor = manager?.getDefaultSensor(Sensor.TYPE_PROXIMITY) ?: return@Function
      // A second start while already listening leaves the existing registration untouched.
      if (listening) return@Function
      proximitySensor = sensor
      maxRange = sensor.maximumRange
      manager.registerListener(this@ExpoProximityModule, sensor, SensorManager.SENSOR_DELAY_NORMAL)
      listening = true
    }

    Function("stop") {
      if (!listening) return@Function
      val manager = sensorManager()
      manager?.unregisterListener(this@ExpoProximityModule)
      listening = false
    }

    OnDestroy {
      if (listening) {
        sensorManager()?.unregisterListener(this@ExpoProximityModule)
        listening = false
      }
    }
  }

  override fun onSensorChanged(event: SensorEvent) {
    // A reading with no values sends nothing. With maxRange 5, a distance of 0 gives near true and
    // 5 gives near false.
    val distance = event.values.firstOrNull() ?: return
    sendEvent("onProximityChange", mapOf(
      "near" to (distance < maxRange),
      "distance" to distance.toDouble(),
    ))
  }

  /**
   * Accuracy changes are ignored.
   */
  override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

  private fun sensorManager(): SensorManager? {
    // Without a React context, isAvailable reports false and start registers nothing.
    val ctx = appContext.reactContext ?: return null
    return ctx.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
  }
}
