/*
 * Contract for dispatching a PosEvent; disable_debug defaults to false when callers omit it.
 */
package net.landevan.pos.common.data

interface IPosResponder {
    fun send(event: PosEvent, disable_debug : Boolean = false): Unit
}
