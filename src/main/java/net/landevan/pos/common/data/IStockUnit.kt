/*
 * Describes one stock unit as Gson maps it from snake_case JSON keys, keeping the numeric fields
 * as raw JSON primitives.
 */
package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

/**
 * Multiplier is required while stock and value may be null; the four nullable flags mark which
 * roles this unit fills.
 */
data class IStockUnit(
    @SerializedName("name")
    var name: String,

    @SerializedName("ean")
    var ean: String?,

    @SerializedName("multiplier")
    var multiplier: JsonPrimitive,

    @SerializedName("stock")
    var stock: JsonPrimitive?,

    @SerializedName("value")
    var value: JsonPrimitive?,

    @SerializedName("balance_unit")
    var balanceUnit: Boolean?,

    @SerializedName("inventory_unit")
    var inventoryUnit: Boolean?,

    @SerializedName("wastage_unit")
    var wastageUnit: Boolean?,

    @SerializedName("order_unit")
    var orderUnit: Boolean?,
)
