/*
 * Holds one line of an accounting record that Gson maps from snake_case JSON keys.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * The links to the record and the map are Strings, while id is a UUID.
 */
data class IAccountingItem(
    @SerializedName("id") var id: UUID,
    @SerializedName("accounting_id") var accountingId: String,
    @SerializedName("accounting_map_id") var accountingMapId: String,
    @SerializedName("type") var type: String,
    @SerializedName("name") var name: String,
    @SerializedName("value") var value: Int
)
