/*
 * Gson-mapped tax definition holding a BigDecimal rate, a tax number, a name, an active flag and
 * validity dates.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.Date

/**
 * The JSON key tax_num maps to taxNum; validityend may be null, while validitystart may not.
 */
data class ITax(
    @SerializedName("id")
    var id: String,

    @SerializedName("active")
    var active: Boolean,
    
    @SerializedName("name")
    var name: String,
    
    @SerializedName("tax")
    var tax: BigDecimal,

    @SerializedName("tax_num")
    var taxNum: Int,


    @SerializedName("validitystart")
    var validitystart: Date,

    @SerializedName("validityend")
    var validityend: Date?
)
