/*
 * Two delivery modes; value strings are uppercase with underscores, for example TAKE_OUT.
 */
package net.landevan.pos.common.data

enum class TDiscountLineDelivery(val value: String) {
	Takeout("TAKE_OUT"),
	Eatin("EAT_IN")

}
