/*
 * Pairs each printout type with a lowercase string, e.g. Noreceipt to "no_receipt".
 */
package net.landevan.pos.common.data

enum class TPrintoutType(val value: String) {
    Receipt("receipt"),
    Noreceipt("no_receipt"),
    Bill("bill"),
    Invoice("invoice")
}
