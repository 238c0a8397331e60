/*
 * A no-op callback, passed as the OK action of the save-error dialog.
 */
package net.landevan.pos

object PosServicesSaveTableAck : () -> Unit {
    override fun invoke() {
    }
}
