/*
 * Display element kinds; Imagetext's value is IMAGE_TEXT, with an underscore.
 */
package net.landevan.pos.common.data

enum class TCustomerdisplayElementType(val value: String) {
	Empty("EMPTY"),
	Image("IMAGE"),
	Text("TEXT"),
	Imagetext("IMAGE_TEXT")

}
