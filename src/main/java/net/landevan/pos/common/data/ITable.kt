/*
 * Plain value holder with no serialization annotations; only Order may be null.
 */
package net.landevan.pos.common.data

data class ITable(
    val Id: Int,
    val Time: String,
    val Cashier: String,
    val Order: Int?,
    val Locked: String,
    val Table: String,
    val State: String,
    val Json: String
)
