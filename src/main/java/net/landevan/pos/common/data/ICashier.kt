/*
 * Describes a cashier record for Gson, mapping snake_case JSON keys such as cashier_num onto
 * camelCase properties.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * Only locationId, password and salesHistory may be null. The data and salesHistory properties
 * hold nested objects that Gson maps by their own types.
 */
data class ICashier (
    @SerializedName("id")           var id: UUID,
    @SerializedName("active")       var active: Boolean,
    @SerializedName("cashier_num")  var cashierNum: Int,
    @SerializedName("location_id")  var locationId: String?,
    @SerializedName("name")         var name: String,
    @SerializedName("password")     var password: String?,
    @SerializedName("data")         var data: ICashierData,

    @SerializedName("sales_history")    var salesHistory: ISalesHistory?
) {
}
