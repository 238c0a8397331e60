/*
 * Holds one detail entry of a dimension that Gson maps from JSON; it has the dimension's keys
 * except netvisorkey, parent_name and details.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable here, code and name included.
 */
data class IDimensionDetails(
    @SerializedName("fennoakey")
    var fennoakey : String?,
    @SerializedName("name")
    var name : String?,
    @SerializedName("level")
    var level : String?,
    @SerializedName("is_hidden")
    var isHidden : String?,
    @SerializedName("sort")
    var sort : String?,
    @SerializedName("end_sort")
    var endSort : String?,
    @SerializedName("father_id")
    var fatherId : String?,
    @SerializedName("code")
    var code : String?
)
