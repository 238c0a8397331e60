/*
 * Holds one tender's type, BigDecimal amount and overPay with identifiers; every field is nullable
 * and defaults to null.
 */
package net.landevan.pos.common.data

data class SalesDataTenders (
	val businessDay : String? = null,
	val type : String? = null,
	val amount : java.math.BigDecimal? = null,
	val overPay : java.math.BigDecimal? = null,
	val tenderGuid : String? = null,
	val timestamp : String? = null
)
