/*
 * Company kinds paired with lowercase strings; Mandomini's value keeps its underscore.
 */
package net.landevan.pos.common.data

enum class TCompanyType(val value: String) {
	Landevan("landevan"),
	Mando("mando"),
	Mandomini("mando_mini"),
	Root("root")

}
