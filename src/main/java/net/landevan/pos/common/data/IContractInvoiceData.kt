/*
 * Gson model for an invoice's nested data object, whose single field may be null.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IContractInvoiceData(
    @SerializedName("dummy")
    var dummy: String?
)
