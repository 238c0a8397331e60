/*
 * Holds one dimension record that Gson maps from JSON keys, with the list of its detail entries;
 * code, name, isHidden and details are non-null, the rest nullable.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Hidden flag, level, sort and parent link are all kept as strings.
 */
data class IDimensionData(
    @SerializedName("fennoakey")
    var fennoakey : String?,
    @SerializedName("netvisorkey")
    var netvisorkey : String?,
    @SerializedName("code")
    var code: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("is_hidden")
    var isHidden: String,
    @SerializedName("details")
    var details: List<IDimensionDetails>,
    @SerializedName("end_sort")
    var endSort: String?,
    @SerializedName("father_id")
    var fatherId: String?,
    @SerializedName("level")
    var level: String?,
    @SerializedName("parent_name")
    var parentName: String?,
    @SerializedName("sort")
    var sort: String?
)
