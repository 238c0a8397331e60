/*
 * Drives one scale through the Alsaria library. start() converts the port name, opens it and
 * records whether that worked. status() reports that flag as OK or ERROR.
 */
package net.landevan.pos.common.peripherals

import alsaria.Alsaria

import net.landevan.pos.common.platform.SerialPort

import timber.log.Timber

public object Scale {

    /**
     * Set by start() and cleared by stop(); a null port leaves it unchanged.
     */
    var started = false;

    fun start(port: String?) {
        Timber.i("Starting Scale")
        if (port != null) {
            this.started = Alsaria.scaleStart(SerialPort.convertPortName(port), true)
            Timber.i("Scale started: $started")
        } else {
            Timber.w("Port is null")
        }

    }

    fun stop() {
        Alsaria.scaleStop()
        started = false
    }

    fun getWeight(): String {
        Timber.i("Getting weight")
        // Returns the library's reading unparsed, without checking started.
        val scaleRead = Alsaria.scaleRead()
        return scaleRead
    }

    fun status(): String {
        return if (started) "OK" else "ERROR"
    }

}
