/*
 * Holds one record read by Gson, with each property bound to the JSON key in its @SerializedName
 * annotation, so renaming a Kotlin property leaves the wire format unchanged.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Nullable types accept a missing or null key. Gson fills fields by reflection without Kotlin's
 * null checks, so an absent voucherlines or dimensions can still arrive as null. An absent
 * removeEmptyLines stays null, not false.
 */
data class ICompanyExternals(
        @SerializedName("id")
        var id: String,
        @SerializedName("location")
        var location: String?,
        @SerializedName("prequisites")
        var prequisites: String?,
        @SerializedName("schedule")
        var schedule: String?,
        @SerializedName("title")
        var title: String?,
        @SerializedName("type")
        var type: String?,
        @SerializedName("voucherclass")
        var voucherclass: String,
        @SerializedName("voucherlines")
        var voucherlines: List<IVoucherLine>,
        @SerializedName("calculationmode")
        var calculationmode: String,
        @SerializedName("description")
        var description: String?,
        @SerializedName("dimensions")
        var dimensions: List<IExternalDimension>,
        @SerializedName("generator_class")
        var generatorClass: String,
        @SerializedName("remove_empty_lines")
        var removeEmptyLines: Boolean?
)
