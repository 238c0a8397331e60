/*
 * Gives each receipt type an uppercase underscore string in value.
 */
package net.landevan.pos.common.data

/**
 * Declaration order sets ordinals from Sales at 0 to Wastage at 12; Purchaseorder's
 * "PURCHASE_ORDER" also appears in TInvoiceType.
 */
enum class TReceiptType(val value: String) {
    Sales("SALES"),
    Cashdrop("CASH_DROP"),
    Closeday("CLOSE_DAY"),
    Openday("OPEN_DAY"),
    Paidout("PAID_OUT"),
    Receivedonaccount("RECEIVED_ON_ACCOUNT"),
    Cashierlogin("CASHIER_LOGIN"),
    Cashierlogout("CASHIER_LOGOUT"),
    Nosale("NO_SALE"),
    Settlement("SETTLEMENT"),
    Purchaseorder("PURCHASE_ORDER"),
    Delivery("DELIVERY"),
    Wastage("WASTAGE")
}
