/*
 * Holds nullable sensor list and manager fields; start and stop have empty bodies.
 */
package net.landevan.pos.peripherals

import android.hardware.Sensor
import android.hardware.SensorManager

class Sensors {

    private var deviceSensors: List<Sensor>? = null
    private var sensorManager: SensorManager? = null

    fun start() {
    }

    fun stop() {

    }
}
