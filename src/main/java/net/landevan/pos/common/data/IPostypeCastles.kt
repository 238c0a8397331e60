/*
 * Holds the direct_pay and direct_sell flags and a local_url, all nullable, which Gson maps from
 * JSON.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IPostypeCastles(

    @SerializedName("direct_pay") var directPay: Boolean?,
    @SerializedName("local_url") var localUrl: String?,
    @SerializedName("direct_sell") var directSell: Boolean?
)
