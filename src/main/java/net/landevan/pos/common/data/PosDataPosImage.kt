/*
 * Holds an image's id, type, MIME type and checksum, each nullable and null by default.
 */
package net.landevan.pos.common.data

data class PosDataPosImage(
    val id : String? = null,
    val type : String? = null,
    val mimetype : String? = null,
    val checksum : String? = null
)
