/*
 * Pairs each meal item type with an uppercase string; TMenuDataItemType holds the identical six
 * strings.
 */
package net.landevan.pos.common.data

enum class TMealDataItemType(val value: String) {
    Hidden("HIDDEN"),
    Popup("POPUP"),
    List("LIST"),
    Foldable("FOLDABLE"),
    Layout("LAYOUT"),
    Picker("PICKER")
}
