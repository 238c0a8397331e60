/*
 * Gson-mapped record of one location, nesting its data and optional sales history under fixed JSON
 * keys.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * Gson reads id from a UUID string, while sales_history and receipt_image_id may be null.
 */
data class ILocation(
    @SerializedName("id") var id: UUID,
    @SerializedName("active") var active: Boolean,
    @SerializedName("name") var name: String,
    @SerializedName("data") var data: ILocationData,
    @SerializedName("sales_history") var salesHistory: ISalesHistory?,
    @SerializedName("receipt_image_id") var receiptImageId: String?,
)
