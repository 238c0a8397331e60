/*
 * Holds one accounting map entry that Gson maps from snake_case JSON keys, with extra fields
 * nested in IAccountingMapData.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * parentMapId may be null, so an entry need not name a parent map.
 */
data class IAccountingMap(
    @SerializedName("id") var id: UUID,
    @SerializedName("parent_map_id") var parentMapId: String?,
    @SerializedName("accountnum") var accountnum: Int,
    @SerializedName("name") var name: String,
    @SerializedName("vat_type") var vatType: String,
    @SerializedName("tax_id") var taxId: Int,
    @SerializedName("data") var data: IAccountingMapData
)
