/*
 * Declares a display contract: a start/stop/pause/resume lifecycle, a string-keyed operation
 * carrying an HWMessage, and paired open/close calls. Only posOpen and posClose declare
 * SubLcdException for Java callers.
 */
package net.landevan.pos.common.interfaces

import com.android.sublcdlibrary.SubLcdException

import net.landevan.pos.common.data.HWMessage

interface ICustomerDisplay {
    fun operation(op: String, msg: HWMessage)
    fun stop()
    fun start()
    fun pause()
    fun resume()
    @Throws(SubLcdException::class)
    fun posClose()
    @Throws(SubLcdException::class)
    fun posOpen()
    fun receiptOpen()
    fun receiptClose()
}
