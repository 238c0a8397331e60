/*
 * Pairs each POS network type with its lowercase string in value.
 */
package net.landevan.pos.common.data

enum class TPosNetworkType(val value: String) {
    Standalone("standalone"),
    Host("host"),
    Mobile("mobile"),
    Selfservice("selfservice")
}
