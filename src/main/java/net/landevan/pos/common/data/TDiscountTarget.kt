/*
 * Maps each discount target constant to its uppercase string, kept in the read-only value
 * property.
 */
package net.landevan.pos.common.data

/**
 * The built-in valueOf matches constant names such as "Plu", not value strings such as "PLU".
 */
enum class TDiscountTarget(val value: String) {
    Plu("PLU"),
    Receipt("RECEIPT"),
    Tender("TENDER"),
    Customer("CUSTOMER"),
    Customergroup("CUSTOMERGROUP")
}
