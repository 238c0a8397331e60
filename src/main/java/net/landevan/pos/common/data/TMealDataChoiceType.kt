/*
 * Pairs each meal choice type with an uppercase string, the same two that TMenuDataChoiceType
 * uses.
 */
package net.landevan.pos.common.data

enum class TMealDataChoiceType(val value: String) {
    Single("SINGLE"),
    Wizard("WIZARD")
}
