/*
 * Pairs each invoice language with its two-letter lowercase string in value.
 */
package net.landevan.pos.common.data

enum class TInvoiceLanguage(val value: String) {
    Fi("fi"),
    Sv("sv"),
    En("en")
}
