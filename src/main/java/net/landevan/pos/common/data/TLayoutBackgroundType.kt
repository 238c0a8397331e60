/*
 * Pairs each background type with an uppercase string; Empty and None are separate constants with
 * distinct strings.
 */
package net.landevan.pos.common.data

enum class TLayoutBackgroundType(val value: String) {
    Empty("EMPTY"),
    None("NONE"),
    Default("DEFAULT"),
    Image("IMAGE"),
    Imagerepeat("IMAGE_REPEAT"),
    Imagecover("IMAGE_COVER")
}
