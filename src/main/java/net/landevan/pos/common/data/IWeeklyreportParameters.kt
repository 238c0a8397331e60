/*
 * Wraps a single nullable refnum, mapped by Gson under that same key.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IWeeklyreportParameters(

    @SerializedName("refnum")
    var refnum: String?
)
