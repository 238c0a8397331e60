/*
 * Two price sort orders, ascending and descending, stored as uppercase strings.
 */
package net.landevan.pos.common.data

enum class TDiscountOrder(val value: String) {
	Priceasc("PRICE_ASC"),
	Pricedesc("PRICE_DESC")

}
