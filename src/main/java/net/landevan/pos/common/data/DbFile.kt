package net.landevan.pos.common.data

/**
 * All four fields are optional; data-class equality compares every one of them.
 */
data class DbFile(
    val ImageId: String? = null,
    val Type: String? = null,
    val Mime: String? = null,
    val CheckSum: String? = null,
)
