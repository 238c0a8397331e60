/*
 * One order line: a name, delivery text and decimal quantity.
 */
package net.landevan.pos.common.data

import java.math.BigDecimal

data class SalesDataOrderItem(
    val name: String? = null,
    val delivery: String? = null,
    val qty: BigDecimal? = null
)
