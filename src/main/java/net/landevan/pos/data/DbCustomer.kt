package net.landevan.pos.data

import androidx.room.Entity
import androidx.room.PrimaryKey

// --------------------------------------------------------------------------------------------
// TABLE: customers
// --------------------------------------------------------------------------------------------

@Entity(tableName = "customers")
data class DbCustomer(
    @PrimaryKey(autoGenerate = true)
    val Id: Long? = null,

    val Guid: String? = null,

    val Sync: Boolean? = null,

    val Number: Long? = null,

    val Name: String? = null,

    val Json: String? = null
)
