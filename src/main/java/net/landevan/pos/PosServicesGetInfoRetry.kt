/*
 * Logs a retry and starts a new named thread that runs PosServicesGetInfoRetryRun, so the caller
 * returns at once instead of waiting for the request.
 */
package net.landevan.pos

import kotlin.concurrent.thread

import net.landevan.pos.data.HWMessage
import net.landevan.pos.data.IPosResponder

import timber.log.Timber

class PosServicesGetInfoRetry(
    private val msg: HWMessage?,
    private val services: PosServices,
    private val socket: IPosResponder
) : () -> Unit {
    override fun invoke() {
        Timber.i("retrying")
        thread(name = "mando-tableinfo2",
                block = PosServicesGetInfoRetryRun(msg, services, socket))
    }
}
