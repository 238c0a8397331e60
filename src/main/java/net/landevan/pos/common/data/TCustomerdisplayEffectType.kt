/*
 * Display effects whose value strings are uppercase copies of the constant names.
 */
package net.landevan.pos.common.data

enum class TCustomerdisplayEffectType(val value: String) {
	None("NONE"),
	Zoom("ZOOM"),
	Explode("EXPLODE")

}
