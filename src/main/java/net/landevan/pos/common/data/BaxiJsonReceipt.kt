/*
 * Receipt wrapper around an optional print message, which is null when none is given.
 */
package net.landevan.pos.common.data

data class BaxiJsonReceipt(val printmsg: BaxiJsonPrintMsg? = null)
