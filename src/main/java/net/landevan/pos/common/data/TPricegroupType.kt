/*
 * Pairs each price group type with its lowercase string in value.
 */
package net.landevan.pos.common.data

enum class TPricegroupType(val value: String) {
    Baseprice("baseprice"),
    Price("price"),
    Discount("discount"),
    Percent("percent"),
    Purchaseprice("purchaseprice")
}
