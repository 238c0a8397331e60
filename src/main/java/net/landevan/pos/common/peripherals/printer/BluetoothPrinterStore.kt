/*
 * Holds add and remove operations keyed by a Bluetooth printer address.
 */
package net.landevan.pos.common.peripherals.printer

object BluetoothPrinterStore {
    fun addPrinter(addr : String) {
    }

    fun removePrinter(addr : String) {

    }
}
