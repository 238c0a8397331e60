/*
 * A named POS action with an optional string payload, both nullable.
 */
package net.landevan.pos.common.data

data class ReceiptPosAction(
    val name: String? = null,
    val data: String? = null,
)
