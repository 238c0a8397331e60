/*
 * Gson-mapped booking on a bank account: payer, reference, amount and balance as whole numbers,
 * three separate dates and a nested data object.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.UUID

/**
 * bankaccountId is a String, while the account's own id is a UUID, so matching a transaction to
 * its account needs a conversion on one side.
 */
data class IBankaccountTransaction(@SerializedName("id") var id: UUID,
                                   @SerializedName("bankaccount_id") var bankaccountId: String,
                                   @SerializedName("target_date") var targetDate: Date,
                                   @SerializedName("payment_date") var paymentDate: Date,
                                   @SerializedName("bookkeeping_date") var bookkeepingDate: Date,
                                   @SerializedName("payer") var payer: String,
                                   @SerializedName("reference") var reference: String,
                                   @SerializedName("amount") var amount: Int,
                                   @SerializedName("balance") var balance: Int,
                                   @SerializedName("data") var data: IBankaccountTransactionData)
