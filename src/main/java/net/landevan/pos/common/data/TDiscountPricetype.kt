/*
 * Three price types; the Amount and Percent values are the same strings used in TDiscountLineType.
 */
package net.landevan.pos.common.data

enum class TDiscountPricetype(val value: String) {
	Discountamount("DISCOUNT_AMOUNT"),
	Amount("AMOUNT"),
	Percent("PERCENT")

}
