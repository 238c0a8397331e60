/*
 * Three nullable fields with capitalised names as declared, each defaulting to null.
 */
package net.landevan.pos.common.data

data class SimpleParkedReceipt (
	val Number : Long? = null,
	val Cashier : String? = null,
	val Timestamp : String? = null
)
