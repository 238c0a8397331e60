/*
 * Pairs each option with a lowercase string, the same three strings TReceiptsAndProducts holds.
 */
package net.landevan.pos.common.data

enum class TInvoiceReceiptsType(val value: String) {
    All("all"),
    Receiptsonly("receipts_only"),
    Productsgrouped("products_grouped")
}
