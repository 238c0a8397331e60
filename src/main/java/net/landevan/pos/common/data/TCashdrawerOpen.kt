/*
 * Maps cash drawer open modes to snake_case strings; the constant names drop the underscore.
 */
package net.landevan.pos.common.data

enum class TCashdrawerOpen(val value: String) {
	Ignore("ignore"),
	Forceopen("force_open"),
	Forceclose("force_close")

}
