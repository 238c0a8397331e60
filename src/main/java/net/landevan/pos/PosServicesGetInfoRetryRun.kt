/*
 * Thread body for a retry: clears the message's online flag if a message is present and calls
 * PosServices.getInfo again.
 */
package net.landevan.pos

import net.landevan.pos.data.HWMessage
import net.landevan.pos.data.IPosResponder

class PosServicesGetInfoRetryRun(
    private val msg: HWMessage?,
    private val services: PosServices,
    private val socket: IPosResponder
) : () -> Unit {
    override fun invoke() {
        msg?.online = false
        services.getInfo(msg, socket)
    }
}
