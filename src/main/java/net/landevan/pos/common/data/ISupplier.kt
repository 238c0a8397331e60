/*
 * Gson-mapped supplier record: Gson parses the id string into a UUID and turns the nested data
 * object into an ISupplierData.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.UUID

data class ISupplier(
    @SerializedName("id") var id: UUID,
    @SerializedName("active") var active: Boolean,
    @SerializedName("supplier_num") var supplierNum: BigDecimal,
    @SerializedName("name") var name: String,
    @SerializedName("data") var data: ISupplierData
)
