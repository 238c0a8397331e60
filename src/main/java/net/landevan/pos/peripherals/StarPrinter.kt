/*
 * Implements the printer interface without sending anything. Lifecycle and print methods are
 * empty, every call returns the same fixed PrinterState, and drawer control is reported as
 * available.
 */
package net.landevan.pos.peripherals

import java.io.ByteArrayOutputStream

import net.landevan.pos.common.data.IDevicePrinter
import net.landevan.pos.common.data.PrinterState
import net.landevan.pos.common.interfaces.IState

class StarPrinter(private val appState: IState, val portStr: String) : IDevicePrinter {
    override fun getState() = PrinterState(true, true, false, false, false, false)

    override fun start() {}
    override fun stop()  {}
    override fun pause()  {}
    override fun resume()  {}

    override fun print(text: String) {
    }

    override fun printRaw(stream: ByteArrayOutputStream) {
    }

    override fun printGraphics(text: String, drawer: Boolean) {
    }

    override fun  drawerControl() = true
}
