/*
 * Gson-mapped record of one table state change, with each JSON key fixed by its SerializedName
 * annotation.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Only operation and total may be null; newState and timestamp are both plain Strings.
 */
data class ITableStatechange (

    @SerializedName("newState")
    var newState: String,

    @SerializedName("timestamp")
    var timestamp: String,

    @SerializedName("operation")
    var operation: String?, 

    @SerializedName("total")
    var total: BigDecimal?
)
