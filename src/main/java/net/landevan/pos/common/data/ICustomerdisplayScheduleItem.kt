/*
 * Carries just one optional string, read by Gson from the JSON key dummy.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ICustomerdisplayScheduleItem(

    @SerializedName("dummy")
    var dummy: String?

)
