package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Interface for AdditionalFields
 */
data class IAdditionalFields (
    @SerializedName("company") var company:  List<IAdditionalField>,
    @SerializedName("customer") var customer: List<IAdditionalField>,
    @SerializedName("plu") var plu: List<IAdditionalField>,
    @SerializedName("dpt") var dpt: List<IAdditionalField>,
    @SerializedName("grp") var grp: List<IAdditionalField>,
    @SerializedName("location") var location: List<IAdditionalField>,
    @SerializedName("pos") var pos: List<IAdditionalField>)
