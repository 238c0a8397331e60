/*
 * Holds one notification with every field nullable, id included; timestamp and expires are kept as
 * unparsed strings.
 */
package net.landevan.pos.data

data class PosNotification(
        val id: Long? = null,
        val guid: String? = null,
        val style: String? = null,
        val timestamp: String? = null,
        val expires: String? = null,
        val text: String? = null
)
