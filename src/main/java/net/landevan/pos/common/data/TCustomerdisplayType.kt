/*
 * Display modes with uppercase value strings; Web2 maps to WEB2.
 */
package net.landevan.pos.common.data

enum class TCustomerdisplayType(val value: String) {
	None("NONE"),
	Text("TEXT"),
	Web("WEB"),
	Web2("WEB2")

}
