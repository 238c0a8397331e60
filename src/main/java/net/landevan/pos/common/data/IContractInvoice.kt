/*
 * Gson maps a contract invoice to and from JSON, and each SerializedName sets the snake_case key
 * that its property reads and writes.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class IContractInvoice(
    @SerializedName("id")
    var id: UUID,
    @SerializedName("company_id")
    var companyId: String,
    @SerializedName("contract_id")
    var contractId: String,
    @SerializedName("type")
    var type: String,
    @SerializedName("target_date")
    var targetDate: String,
    @SerializedName("reference")
    var reference: String,
    @SerializedName("data")
    var data: IContractInvoiceData
)
