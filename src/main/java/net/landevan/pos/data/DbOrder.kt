/*
 * Room entity for the orders table; Id is non-nullable, so an insert with 0 gets a generated key.
 */
package net.landevan.pos.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "orders")
data class DbOrder(
    @PrimaryKey(autoGenerate = true)
    val Id: Long,
    val OrderNum: Long,
    val ReceiptNum: Long,
    val Timestamp: String,
    val Data: String
)
