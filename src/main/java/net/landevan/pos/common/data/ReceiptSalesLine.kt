/*
 * One sold item with product name, quantity and price, all nullable.
 */
package net.landevan.pos.common.data

import java.math.BigDecimal

data class ReceiptSalesLine(
    val id: String? = null,
    val productName: String? = null,
    val qty: BigDecimal? = null,
    val price: BigDecimal? = null,
)
