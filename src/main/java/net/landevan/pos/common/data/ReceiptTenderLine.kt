/*
 * Holds one tender line on a receipt, with its name, amount and total, all nullable.
 */
package net.landevan.pos.common.data

import java.math.BigDecimal

data class ReceiptTenderLine(
    val id: String? = null,
    val tenderName: String? = null,
    val amount: BigDecimal? = null,
    val total: BigDecimal? = null
)
