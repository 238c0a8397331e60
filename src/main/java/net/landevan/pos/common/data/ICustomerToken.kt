/*
 * Gson-mapped pairing of a TTokenType with its string data.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ICustomerToken(
    @SerializedName("type") var type: TTokenType,
    @SerializedName("data") var data: String
)
