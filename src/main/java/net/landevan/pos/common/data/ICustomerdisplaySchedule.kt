/*
 * A schedule entry whose only field is an optional string under the key dummy.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ICustomerdisplaySchedule(

    @SerializedName("dummy")
    var dummy: String?
)
