/*
 * Pairs each menu choice type with its uppercase string in value.
 */
package net.landevan.pos.common.data

enum class TMenuDataChoiceType(val value: String) {
    Single("SINGLE"),
    Wizard("WIZARD")
}
