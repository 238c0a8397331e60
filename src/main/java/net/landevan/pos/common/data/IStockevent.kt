/*
 * Represents one stock event as Gson reads it from snake_case JSON, pairing identity, location,
 * supplier and time with its type, status and data payload.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.UUID

/**
 * Only the location and supplier ids are declared nullable.
 */
data class IStockevent(
    @SerializedName("id")
    var id: UUID,

    @SerializedName("active")
    var active: Boolean,

    @SerializedName("location_id")
    var locationId: String?,

    @SerializedName("supplier_id")
    var supplierId: String?,

    @SerializedName("timestamp")
    var timestamp: Date,

    // Type of stock event
    @SerializedName("type")
    var type: TStockeventType,

    // Status of entry
    @SerializedName("status")
    var status: TStockeventStatus,

    @SerializedName("data")
    var data: IStockeventData
)
