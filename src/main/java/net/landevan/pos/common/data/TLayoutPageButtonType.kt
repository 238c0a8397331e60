/*
 * Gives each page button type an uppercase string, e.g. Leftright to "LEFT_RIGHT".
 */
package net.landevan.pos.common.data

enum class TLayoutPageButtonType(val value: String) {
    Normal("NORMAL"),
    Leftright("LEFT_RIGHT"),
    Topbottom("TOP_BOTTOM"),
    Freeform("FREEFORM")
}
