/*
 * Carries one tender line between JSON and Kotlin through Gson, which binds each property to the
 * key named in its field annotation.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Only voided and cardPayment are nullable; qty is a BigDecimal, while amount, total and
 * overTender are whole Int values.
 */
data class ITenderLine(
    @field:SerializedName("id")
    var id: String,
    @field:SerializedName("voided")
    var voided: Boolean?,
    @field:SerializedName("tenderId")
    var tenderId: String,
    @field:SerializedName("tenderType")
    var tenderType: String,
    @field:SerializedName("tenderGuid")
    var tenderGuid: String,
    @field:SerializedName("tenderName")
    var tenderName: String,
    @field:SerializedName("qty")
    var qty: BigDecimal,
    @field:SerializedName("amount")
    var amount: Int,
    @field:SerializedName("total")
    var total: Int,
    @field:SerializedName("overTender")
    var overTender: Int,
    @field:SerializedName("cardPayment")
    var cardPayment: ICardPayment?,

    @field:SerializedName("infocodes")
    var infocodes: List<IReceiptInfocode>
)
