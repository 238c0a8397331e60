/*
 * Pairs each option with a lowercase string, matching TInvoiceReceiptsType string for string.
 */
package net.landevan.pos.common.data

enum class TReceiptsAndProducts(val value: String) {
    All("all"),
    Receiptsonly("receipts_only"),
    Productsgrouped("products_grouped")
}
