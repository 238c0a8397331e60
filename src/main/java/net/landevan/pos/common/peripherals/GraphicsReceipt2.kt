/*
 * Passes receipt text to Alsaria.receiptToBitmap with fixed arguments and an empty array,
 * returning its bytes.
 */
package net.landevan.pos.common.peripherals

import alsaria.Alsaria

object GraphicsReceipt2 {
    fun receiptToBitmap(str: String): ByteArray {
        val bm = Alsaria.receiptToBitmap(str, 576, 1, ByteArray(0))

        return bm
    }
}
