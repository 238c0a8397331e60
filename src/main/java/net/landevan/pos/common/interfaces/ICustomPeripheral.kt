/*
 * Declares a minimal lifecycle with only start and stop, neither returning a value nor declaring
 * exceptions.
 */
package net.landevan.pos.common.interfaces

interface ICustomPeripheral {
    fun stop()
    fun start()
}
