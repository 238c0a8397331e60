/*
 * Three discount line kinds, each carrying an uppercase value string.
 */
package net.landevan.pos.common.data

enum class TDiscountLineType(val value: String) {
	Price("PRICE"),
	Amount("AMOUNT"),
	Percent("PERCENT")

}
