/*
 * One receipt line. DevicePrinter sets both fields null for blank lines.
 */
package net.landevan.pos.common.peripherals.printer

data class SeitaTextRow(val text: String?, val fontSize: Int?)
