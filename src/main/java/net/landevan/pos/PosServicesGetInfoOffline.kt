/*
 * Flags the app's tables as offline, clears the message's online flag if any, and requests the
 * info again from PosServices.
 */
package net.landevan.pos

import net.landevan.pos.data.HWMessage
import net.landevan.pos.data.IPosResponder

class PosServicesGetInfoOffline(
    private val services: PosServices,
    private val msg: HWMessage?,
    private val socket: IPosResponder
) : () -> Unit {
    override fun invoke() {
        services.appState.tablesOffline = true
        msg?.online = false
        services.getInfo(msg, socket)
    }
}
