/*
 * Screen layouts paired with uppercase snake_case strings held in value.
 */
package net.landevan.pos.common.data

enum class TCustomerdisplayLayoutType(val value: String) {
	Fullscreen("FULLSCREEN"),
	Splitvertical("SPLIT_VERTICAL"),
	Splithorizontal("SPLIT_HORIZONTAL")

}
