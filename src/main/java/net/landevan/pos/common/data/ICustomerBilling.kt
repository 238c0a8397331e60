/*
 * Gson model for a customer's billing address and contacts: address1, postcode and city are
 * declared non-null, and the other five may be null.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ICustomerBilling(
    @SerializedName("address1")
    var address1: String,
    @SerializedName("address2")
    var address2: String?,
    @SerializedName("postcode")
    var postcode: String,
    @SerializedName("city")
    var city: String,
    @SerializedName("country")
    var country: String?,
    @SerializedName("phone")
    var phone: String?,
    @SerializedName("email")
    var email: String?,
    @SerializedName("email_invoicing")
    var emailInvoicing: String?,
)
