/*
 * Holds one notification as four read-only strings, with its timestamp kept unparsed.
 */
package net.landevan.pos.common.data

data class INotification (
    val key: String,
    val style: String,
    val timestamp: String,
    val text: String
    )
