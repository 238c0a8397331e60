/*
 * Room entity for the notifications table; a null Id lets Room generate the key on insert, and
 * Time and Expires are kept as plain strings.
 */
package net.landevan.pos.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "notifications")
data class DbNotification (
    @PrimaryKey(autoGenerate = true)
    val Id: Long? = null,

    val Guid: String? = null,

    val Type: String? = null,

    val Time: String? = null,

    val Expires: String? = null,

    val Html: String? = null
)
