/*
 * Holds a parked receipt as read-only values, with its timestamp kept as a plain string.
 */
package net.landevan.pos.common.data

data class IParkedReceipt (
    val Cashier: String,
    val Number: Int,
    val Timestamp: String
    )
