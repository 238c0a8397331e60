/*
 * Wraps the native Alsaria betting calls for one serial port. start converts the port name and
 * keeps the native result in started, stop clears that flag, and status reports "OK" or "ERROR"
 * from it.
 */
package net.landevan.pos.common.peripherals

import alsaria.Alsaria

import net.landevan.pos.common.platform.SerialPort

import timber.log.Timber

object Betting {
    var started = false

    fun start(port: String?) {
        // A null port leaves started unchanged and only logs a warning.
        port?.let {
            val portName = SerialPort.convertPortName(it)
            started = Alsaria.bettingStart(portName)
            Timber.i("[BET] Betting started: $started port: $portName")
        } ?: Timber.w("[BET] Port is null")
    }

    fun stop() {
        Timber.i("[BET] Betting stop")
        Alsaria.bettingStop()
        started = false
    }

    fun read(): String {
        var r = Alsaria.bettingRead()
        Timber.i("[BET] Betting read: ''$r''")
        // If the native read returns null, this throws NullPointerException.
        return r!!
    }

    fun status(): String {
        return if (started) "OK" else "ERROR"
    }
}
