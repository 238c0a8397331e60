/*
 * Maps a company record from JSON via Gson, binding each property to a snake_case key; sales
 * history, big data and type are nullable.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * Because children is List<Any>, Gson has no element type, so nested child objects deserialize as
 * generic maps rather than ICompany instances.
 */
data class ICompany(
    @SerializedName("id")
    var id: UUID,
    @SerializedName("active")
    var active: Boolean,
    @SerializedName("name")
    var name: String,
    @SerializedName("ident")
    var ident: String,
    @SerializedName("parent_id")
    var parentId: String?,
    @SerializedName("children")
    var children: List<Any>,
    /**
     * Company data object
     */
    @SerializedName("data")
    var data: ICompanyData,
    @SerializedName("sales_history")
    var salesHistory: ISalesHistory?,
    @SerializedName("state")
    var state: String,
    @SerializedName("bigdata")
    var bigdata: ICompanyBigData?,
    @SerializedName("type")
    var type: TCompanytreeType?)
