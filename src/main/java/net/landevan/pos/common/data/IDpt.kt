/*
 * Gson-mapped record whose settings nest in IDptData; sales history may be absent.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal
import java.util.UUID

/**
 * Gson does not enforce Kotlin nullability, so a missing key still leaves these non-null fields
 * null.
 */
data class IDpt (
    @SerializedName("id") var id: UUID,
    @SerializedName("active") var active: Boolean,
    @SerializedName("dpt_num") var dptNum: BigDecimal,
    @SerializedName("grp_id") var grpId: String,
    @SerializedName("name") var name: String,
    @SerializedName("data") var data: IDptData,
    @SerializedName("sales_history") var salesHistory: ISalesHistory?
)
