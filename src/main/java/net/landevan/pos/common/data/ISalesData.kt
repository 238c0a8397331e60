/*
 * Groups one sale's entries into four Gson-mapped lists, keyed plu, tender, discount and infocode
 * in JSON.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ISalesData (
    @SerializedName("plu") var plu: List<ISalesDataPlu>,
    @SerializedName("tender") var tender: List<ISalesDataTender>,
    @SerializedName("discount") var discount: List<ISalesDataDiscount>,
    @SerializedName("infocode") var infocode: List<ISalesDataInfocode>
)
