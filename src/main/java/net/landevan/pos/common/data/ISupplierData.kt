/*
 * Gson-mapped supplier details, where code, ident and description may be null while ext_id holds a
 * list of IExternalId.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ISupplierData(
    @SerializedName("code") var code: String?,
    @SerializedName("ident") var ident: String?,
    @SerializedName("description") var description: String?,
    @SerializedName("ext_id") var extId: List<IExternalId>
)
