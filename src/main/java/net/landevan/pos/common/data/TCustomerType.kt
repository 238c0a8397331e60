/*
 * Two customer kinds, each paired with a lowercase value string.
 */
package net.landevan.pos.common.data

enum class TCustomerType(val value: String) {
	Private("private"),
	Company("company")

}
