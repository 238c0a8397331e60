/*
 * Gson serializes this as the print intent's JSON, with rows in order.
 */
package net.landevan.pos.common.peripherals.printer

data class SeitaPrintText(val receipt: MutableList<SeitaTextRow>)
