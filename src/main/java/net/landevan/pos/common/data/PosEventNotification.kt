/*
 * Four optional text fields, all reassignable and null by default.
 */
package net.landevan.pos.common.data

data class PosEventNotification(
		var action: String? = null,
		var type: String? = null,
		var title: String? = null,
		var content: String? = null
)
