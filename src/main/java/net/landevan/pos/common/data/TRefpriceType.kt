package net.landevan.pos.common.data

/**
 * Pairs each reference price type with its lowercase string in value.
 */
enum class TRefpriceType(val value: String) {
    Weight("weight"),
    Liquid("liquid")
}
