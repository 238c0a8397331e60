/*
 * Five transitions; value holds the uppercase string, for example Scrollleft maps to SCROLL_LEFT.
 */
package net.landevan.pos.common.data

enum class TCustomerdisplayTransitionType(val value: String) {
	None("NONE"),
	Dissolve("DISSOLVE"),
	Fade("FADE"),
	Scrollleft("SCROLL_LEFT"),
	Random("RANDOM")

}
