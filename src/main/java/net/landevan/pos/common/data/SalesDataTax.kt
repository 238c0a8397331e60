/*
 * Holds a BigDecimal tax percent beside three Long amounts; every field is nullable and defaults
 * to null.
 */
package net.landevan.pos.common.data

data class SalesDataTax (
	val businessDay : String? = null,
	val timestamp : String? = null,
	val taxPercent : java.math.BigDecimal? = null,
	val amountWithoutTax : Long? = null,
	val amountTax : Long? = null,
	val amountWithTax : Long? = null
)
