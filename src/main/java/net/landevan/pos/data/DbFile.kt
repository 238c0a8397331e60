package net.landevan.pos.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "files")
data class DbFile(
    @PrimaryKey
    val ImageId: String? = null,

    val Type: String? = null,

    val Mime: String? = null,

    val CheckSum: String? = null
)
