/*
 * Gson-bound contract linking a company id to a validity window, with IContractData nested under
 * the "data" key.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * validFrom and validTo stay raw strings, and no date parsing or ordering check happens here.
 */
data class IContract(
        @SerializedName("id")
        var id: java.util.UUID,
        @SerializedName("active")
        var active: Boolean,
        @SerializedName("company_id")
        var companyId: String,
        @SerializedName("valid_from")
        var validFrom: String,
        @SerializedName("valid_to")
        var validTo: String,
        @SerializedName("name")
        var name: String,

        @SerializedName("data")
        var data: IContractData
)
