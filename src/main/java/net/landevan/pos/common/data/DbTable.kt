/*
 * Holds a table record that Gson maps to and from JSON by capitalized keys. Every property is
 * nullable and stays null when its key is absent.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class DbTable(
    @SerializedName("Id") val id: Long? = null,
    @SerializedName("Time") val time: String? = null,
    @SerializedName("Cashier") val cashier: String? = null,
    @SerializedName("Order") val order: Long? = null,
    @SerializedName("Locked") val locked: String? = null,
    @SerializedName("Table") val table: String? = null,
    @SerializedName("State") val state: String? = null,
    @SerializedName("Json") val json: String? = null
)
