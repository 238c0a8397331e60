/*
 * Describes one purchased line on an invoice, mapped by Gson to the snake_case keys shown.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Quantity and batch figures are BigDecimal, so decimal values keep their exact precision.
 */
data class IInvoicePurchaseList(
    @SerializedName("sku") var sku: String,
    @SerializedName("ean") var ean: String,
    @SerializedName("qty") var qty: BigDecimal,
    @SerializedName("batch_name") var batchName: String,
    @SerializedName("batch_size") var batchSize: BigDecimal,
    @SerializedName("batch_value") var batchValue: BigDecimal
)
