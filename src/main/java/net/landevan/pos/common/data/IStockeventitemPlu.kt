/*
 * Gson-mapped record pairing an id and a name with a productid string.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IStockeventitemPlu (
    @SerializedName("id")    var id: String,
    @SerializedName("name")    var name: String,
    @SerializedName("productid")    var productid: String
)
