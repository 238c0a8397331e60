/*
 * Wraps the optional target selector held under a sales target's data key.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ISalestargetData(
        @SerializedName("target")  var target: ISalestargetDataTypes?
)
