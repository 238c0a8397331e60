/*
 * Pairs each infocode printing type with its lowercase string in value.
 */
package net.landevan.pos.common.data

enum class TInfocodePrintingType(val value: String) {
    Printprompt("printprompt"),
    Printinput("printinput"),
    Printtype("printtype")
}
