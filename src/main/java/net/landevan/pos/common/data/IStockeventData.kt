/*
 * Holds a stock event's payload as Gson reads it from JSON, with each property bound to the
 * snake_case key named in its annotation.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.Date

/**
 * Month, version, source, generated, destination and description are nullable. List, locations and
 * currentStock are non-null types, and currentStock is a map keyed by string.
 */
data class IStockeventData(
        @SerializedName("month") var month: BigDecimal?,
        @SerializedName("list") var list: List<IStocklistItem>,
        @SerializedName("locations") var locations: List<String>,
        @SerializedName("source") var source: IStockeventSource?,
        @SerializedName("version") var version: BigDecimal?,
        @SerializedName("current_stock") var currentStock: Map<String, IStockeventCurrentstock>,
        @SerializedName("generated") var generated: Date?,
        @SerializedName("destination") var destination: String?,
        @SerializedName("description") var description: String?
)
