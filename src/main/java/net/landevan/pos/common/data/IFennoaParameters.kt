/*
 * Holds one settings block that Gson maps from JSON, with each property bound to the snake_case
 * key named in its SerializedName annotation.
 */
package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves that property null.
 * maxRounding is kept as a raw JsonPrimitive, so it accepts either a JSON number or a string, and
 * sync holds a nested ISyncSettings object.
 */
data class IFennoaParameters(
    @SerializedName("active")
    var active : Boolean?,
    @SerializedName("customer_id")
    var customerId : String?,
    @SerializedName("customer_key")
    var customerKey : String?,
    @SerializedName("user")
    var user : String?,
    @SerializedName("pass")
    var pass : String?,
    @SerializedName("max_rounding")
    var maxRounding: JsonPrimitive?,
    @SerializedName("sales_transfer")
    var salesTransfer: String?,
    @SerializedName("inventory_transfer")
    var inventoryTransfer: String?,
    @SerializedName("statement_series_code")
    var statementSeriesCode: String?,
    @SerializedName("sync")
    var sync : ISyncSettings?
)
