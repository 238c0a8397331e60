/*
 * Holds an optional dialog id for PosEvent's dialog field, null by default.
 */
package net.landevan.pos.common.data

data class PosEventDialog(
    val id: String? = null,
)
