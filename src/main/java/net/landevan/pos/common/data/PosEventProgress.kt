/*
 * Holds a single optional id, which is null when none is given.
 */
package net.landevan.pos.common.data

data class PosEventProgress(
		val id: String? = null
)
