/*
 * Binds the payattable JSON keys direct_pay, local_url and direct_sell, each left null when the
 * key is absent.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IPostypePat(
        @SerializedName("direct_pay")
        var directPay : Boolean?,
        @SerializedName("local_url")
        var localUrl : String?,
        @SerializedName("direct_sell")
        var directSell : Boolean?
)
