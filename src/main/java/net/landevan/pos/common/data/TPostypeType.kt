/*
 * Pairs each POS type with a lowercase string; some strings contain hyphens, so they differ from
 * the names beyond case.
 */
package net.landevan.pos.common.data

enum class TPostypeType(val value: String) {
    Landevan("landevan"),
    Castlespat("castles-pat"),
    Castles("castles"),
    Castlespp("castles-pp"),
    Android("android")
}
