/*
 * Pairs each pricing type with an uppercase string, e.g. Baseprice to "BASE_PRICE".
 */
package net.landevan.pos.common.data

enum class TPricingType(val value: String) {
    Baseprice("BASE_PRICE"),
    Price("PRICE"),
    Amount("AMOUNT"),
    Percent("PERCENT")
}
