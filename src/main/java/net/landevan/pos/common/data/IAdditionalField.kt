package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Interface for AdditionalField
 */
data class IAdditionalField (
    @SerializedName("id") var id :String,
    @SerializedName("name") var name :String,
    @SerializedName("group") var group  :String?,
    @SerializedName("type") var type :TAdditionalFieldType,
    @SerializedName("ref") var ref :String?,
    @SerializedName("description") var description  :String?,
    @SerializedName("required") var required  :Boolean?)
