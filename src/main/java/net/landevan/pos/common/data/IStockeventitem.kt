/*
 * Describes one item row of a stock event, tied to its event and plu by string ids, with its
 * detail held under data.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.Date
import java.util.UUID

/**
 * The four quantity fields are nullable BigDecimal, so an absent count stays null rather than
 * zero. Id, timestamp and data are non-null types.
 */
data class IStockeventitem(
        @SerializedName("id") var id: UUID,
        @SerializedName("stockevent_id") var stockeventId: String,
        @SerializedName("plu_id") var pluId: String,
        @SerializedName("timestamp") var timestamp: Date,
        @SerializedName("original_qty") var originalQty: BigDecimal?,
        @SerializedName("inventory_qty") var inventoryQty: BigDecimal?,
        @SerializedName("delivered_qty") var deliveredQty: BigDecimal?,
        @SerializedName("adjusted_qty") var adjustedQty: BigDecimal?,
        @SerializedName("data") var data: IStockeventitemData
)
