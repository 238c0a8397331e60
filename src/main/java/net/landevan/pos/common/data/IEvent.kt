/*
 * Holds one event record that Gson reads and writes as JSON, using each SerializedName key, such
 * as object_guid, in place of the Kotlin property name.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class IEvent(
    @SerializedName("id") var id: UUID,
    @SerializedName("type") var type: String,
    @SerializedName("object_guid") var objectGuid: String,
    @SerializedName("timestamp") var timestamp: String,
    @SerializedName("pos_id") var posId: String,
    @SerializedName("user_id") var userId: String,
    @SerializedName("value") var value: String,
)
