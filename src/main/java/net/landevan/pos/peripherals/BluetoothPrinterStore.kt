/*
 * Both methods take a printer address and have empty bodies.
 */
package net.landevan.pos.peripherals

object BluetoothPrinterStore {
    fun addPrinter(addr:String) {
    }
    fun removePrinter(addr:String) {
    }
}
