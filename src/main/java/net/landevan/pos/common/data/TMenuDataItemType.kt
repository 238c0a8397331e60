/*
 * Pairs each menu item type with its uppercase string in value.
 */
package net.landevan.pos.common.data

enum class TMenuDataItemType(val value: String) {
    Hidden("HIDDEN"),
    Popup("POPUP"),
    List("LIST"),
    Foldable("FOLDABLE"),
    Layout("LAYOUT"),
    Picker("PICKER")
}
