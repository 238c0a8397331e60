/*
 * Holds one sales record, which Gson maps from snake_case JSON keys such as pos_id onto camelCase
 * Kotlin properties.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal
import java.util.Date
import java.util.UUID

/**
 * Only customerId and receipt are nullable; void and edited are plain flags, and receipt numbers
 * use BigDecimal.
 */
data class ISales (
    @SerializedName("id") var id: UUID,
    @SerializedName("pos_id") var posId: String,
    @SerializedName("cashier_id") var cashierId: String,
    @SerializedName("customer_id") var customerId: String?,
    @SerializedName("businessday_id") var businessdayId: String,
    @SerializedName("receipt_num") var receiptNum: BigDecimal,
    @SerializedName("timestamp") var timestamp: Date,
    @SerializedName("type") var type: String,
    @SerializedName("void") var void: Boolean,
    @SerializedName("edited") var edited: Boolean,
    @SerializedName("receipt") var receipt: IReceiptSerialized?
)
