/*
 * Gson-mapped record with two nullable strings, address and operator.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ICustomerFinvoice(
    @SerializedName("address") var address: String?,
    @SerializedName("operator") var operator: String?
)
