/*
 * Each constant carries its lowercase string in value, so lookups by that string must compare
 * value rather than name.
 */
package net.landevan.pos.common.data

enum class TAdditionalFieldType(val value: String) {
	Text("text"),
	Number("number"),
	Amount("amount"),
	Textarea("textarea"),
	Date("date"),
	Datetime("datetime"),
	Selection("selection"),
	Multiselect("multiselect"),
	Checkbox("checkbox"),
	Measurement("measurement"),
	Image("image")

}
