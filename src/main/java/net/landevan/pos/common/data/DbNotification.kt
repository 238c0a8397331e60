/*
 * Holds a notification record; every field is nullable, and Time and Expires are plain strings.
 */
package net.landevan.pos.common.data

data class DbNotification(
    val Id: Long? = null,
    val Guid: String? = null,
    val Type: String? = null,
    val Time: String? = null,
    val Expires: String? = null,
    val Html: String? = null,
)
