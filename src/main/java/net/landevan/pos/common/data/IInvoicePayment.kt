/*
 * Models a payment recorded against an invoice, which Gson maps to and from the snake_case JSON
 * keys in each annotation.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Only accountDate, amount and reference have non-nullable types, and amount is a whole Int.
 */
data class IInvoicePayment(
        @SerializedName("payment_date") var paymentDate: Date?,
        @SerializedName("account_date") var accountDate: Date,
        @SerializedName("amount") var amount: Int,
        @SerializedName("payment_id") var paymentId: String?,
        @SerializedName("account") var account: String?,
        @SerializedName("archive_id") var archiveId: String?,
        @SerializedName("reference") var reference: String,
        @SerializedName("name") var name: String?)
