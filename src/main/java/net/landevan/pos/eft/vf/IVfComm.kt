/*
 * Declares a terminal link that opens and closes, sends text frames or raw bytes, reads frames,
 * tests the link, and fires optional connect and disconnect callbacks.
 */
package net.landevan.pos.eft.vf

interface IVfComm {
    var connect : (() -> Unit)?
    var disconnect : (() -> Unit)?

    fun Open()
    fun SendFrame(cmd: String): Boolean
    fun SendBytes(cmd: ByteArray): Boolean
    fun Test(): Boolean
    fun Close()
    fun ReadFrame(): String

}
