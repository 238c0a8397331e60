/*
 * Holds one read-only notification record; every field defaults to null and may be absent.
 */
package net.landevan.pos.common.data

data class PosNotification(
    val id: Long? = null,
    val guid: String? = null,
    val style: String? = null,
    val timestamp: String? = null,
    val expires: String? = null,
    val text: String? = null
)
