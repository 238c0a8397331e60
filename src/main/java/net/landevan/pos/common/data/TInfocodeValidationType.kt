/*
 * Pairs each validation type with its lowercase string, e.g. Minlen to "minlen".
 */
package net.landevan.pos.common.data

enum class TInfocodeValidationType(val value: String) {
    Minlen("minlen"),
    Maxlen("maxlen"),
    Minval("minval"),
    Maxval("maxval"),
    Required("required")
}
