/*
 * Describes the customer attached to a receipt, keyed to JSON names by Gson; only id and name are
 * declared non-null, the rest may be null.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IReceiptCustomer(
    @SerializedName("id")
    var id: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("ident")
    var ident: String?,
    @SerializedName("token")
    var token: ICustomerToken?,
    @SerializedName("identified_by")
    var identifiedBy: String?,
    @SerializedName("ask_reference")
    var askReference: Boolean?,
)
