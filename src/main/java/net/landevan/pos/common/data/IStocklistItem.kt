/*
 * Gson-mapped stock list entry, where SerializedName binds snake_case keys such as stock_units to
 * camel-case properties.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * currentStock and ean are nullable, and stockUnits may contain null entries.
 */
data class IStocklistItem (
    @SerializedName("id")    var id: String,
    @SerializedName("name")    var name: String,
    @SerializedName("type")    var type: String,
    @SerializedName("location")    var location: String,
    @SerializedName("stock_units")    var stockUnits: List<IStockUnit?>,
    @SerializedName("entered")    var entered: Boolean,
    @SerializedName("current_stock")    var currentStock: String?,
    @SerializedName("ean")    var ean: String?
)
