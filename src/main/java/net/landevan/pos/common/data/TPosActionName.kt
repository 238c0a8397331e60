/*
 * Pairs each POS action name with an uppercase underscore string in value.
 */
package net.landevan.pos.common.data

enum class TPosActionName(val value: String) {
    Opendrawer("OPEN_DRAWER"),
    Printreceipt("PRINT_RECEIPT"),
    Kitchenprint("KITCHEN_PRINT")
}
