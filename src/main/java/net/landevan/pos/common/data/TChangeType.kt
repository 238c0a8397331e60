/*
 * Three change modes, each tied to a lowercase string in value.
 */
package net.landevan.pos.common.data

enum class TChangeType(val value: String) {
	None("none"),
	Tender("tender"),
	Overpay("overpay")

}
