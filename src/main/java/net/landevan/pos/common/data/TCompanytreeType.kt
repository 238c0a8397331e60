/*
 * Three tree node levels, each paired with a lowercase value string.
 */
package net.landevan.pos.common.data

enum class TCompanytreeType(val value: String) {
	Company("company"),
	Location("location"),
	Pos("pos")

}
