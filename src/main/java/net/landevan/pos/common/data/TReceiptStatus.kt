/*
 * Pairs the two receipt status constants with lowercase strings in value.
 */
package net.landevan.pos.common.data

enum class TReceiptStatus(val value: String) {
    Voided("voided"),
    Voiding("voiding")
}
