/*
 * Groups an item's detail entries with an optional value, dpt and plu record.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Only items has a non-null type, and the other three accept null.
 */
data class IStockeventitemData(
        @SerializedName("items") var items: List<IStockeventitemDataItem>,
        @SerializedName("value") var value: BigDecimal?,
        @SerializedName("dpt") var dpt: IStockeventitemDpt?,
        @SerializedName("plu") var plu: IStockeventitemPlu?
)
