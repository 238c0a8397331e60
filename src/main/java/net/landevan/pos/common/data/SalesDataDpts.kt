/*
 * One department's sales for a business day, with its quantity, decimal amount, identifier, name
 * and timestamp, all nullable.
 */
package net.landevan.pos.common.data

import java.math.BigDecimal

data class SalesDataDpts(
    val businessDay: String? = null,
    val qty: BigDecimal? = null,
    val amount: BigDecimal? = null,
    val dptGuid: String? = null,
    val dptName: String? = null,
    val timestamp: String? = null
)
