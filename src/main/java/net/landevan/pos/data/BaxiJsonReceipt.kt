package net.landevan.pos.data

/**
 * printmsg stays null when the payload has no such key.
 */
data class BaxiJsonReceipt(val printmsg: BaxiJsonPrintMsg? = null)
