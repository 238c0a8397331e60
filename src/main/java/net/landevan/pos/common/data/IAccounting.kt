/*
 * Holds one accounting record that Gson maps from snake_case JSON keys, with extra fields nested
 * in IAccountingData.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.Date
import java.util.UUID

/**
 * The invoice id and bank transaction id may be null, so a record can lack either link.
 */
data class IAccounting(
    @SerializedName("id") var id: UUID,
    @SerializedName("target_date") var targetDate: Date,
    @SerializedName("serialnum") var serialnum: BigDecimal,
    @SerializedName("name") var name: String,
    @SerializedName("invoice_id") var invoiceId: String?,
    @SerializedName("bankaccount_transaction_id") var bankaccountTransactionId: String?,
    @SerializedName("data") var data: IAccountingData
)
