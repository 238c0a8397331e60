/*
 * Pairs each invoice type with an uppercase underscore string in value.
 */
package net.landevan.pos.common.data

enum class TInvoiceType(val value: String) {
    Salesinvoice("SALES_INVOICE"),
    Purchaseorder("PURCHASE_ORDER"),
    Purchaseinvoice("PURCHASE_INVOICE")
}
