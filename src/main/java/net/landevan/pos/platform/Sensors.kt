/*
 * Declares sensor list and SensorManager fields, with start and stop methods.
 */
package net.landevan.pos.platform

import android.hardware.Sensor
import android.hardware.SensorManager

class Sensors
{
	private lateinit var deviceSensors: List<Sensor>
	private lateinit var sensorManager: SensorManager

	fun start()
	{

	}

	fun stop()
	{

	}
}
