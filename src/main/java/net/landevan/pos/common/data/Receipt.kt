/*
 * Holds one receipt as immutable values: cashier, business day, totals, printable rows, and its
 * sales, tender and POS-action lines.
 */
package net.landevan.pos.common.data

import java.math.BigDecimal

/**
 * Array properties compare by reference in equals and hashCode, so receipts with equal line
 * contents differ.
 */
data class Receipt(
    val id: String? = null,
    val cashier: ReceiptCashier? = null,
    val businessDay: String? = null,
    val printableList: Array<Array<String>> = arrayOf(),
    val originalReceiptNumber: Long? = null,
    val Number: Long? = null,
    val orderNumber: Long? = null,
    val table: String? = null,
    val Total: BigDecimal? = null,
    val tenderData: ReceiptTenderData? = null,
    val salesLines: Array<ReceiptSalesLine>? = null,
    val tenderLines: Array<ReceiptTenderLine>? = null,
    val posActions: Array<ReceiptPosAction>? = null
)
