/*
 * Has the same shape as the department sales record, but is keyed by PLU identifier and name
 * instead of department.
 */
package net.landevan.pos.common.data

import java.math.BigDecimal

data class SalesDataPlu(
    val businessDay: String? = null,
    val qty: BigDecimal? = null,
    val amount: BigDecimal? = null,
    val pluGuid: String? = null,
    val pluName: String? = null,
    val timestamp: String? = null
)
