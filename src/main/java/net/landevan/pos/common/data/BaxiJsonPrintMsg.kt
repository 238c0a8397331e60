/*
 * Print message with an optional version and the rows to print; rows default to an empty array.
 */
package net.landevan.pos.common.data

data class BaxiJsonPrintMsg(val ver: String? = null, val rows: Array<BaxiJsonPrintRow> = arrayOf())
