/*
 * Holds an order row; only ReceiptNum is nullable, and no field has a default.
 */
package net.landevan.pos.common.data

data class DbOrder(
    val Id: Long,
    val OrderNum: Long, val ReceiptNum: Long?, val Timestamp: String, val Data: String)
