/*
 * Models a named pricing record whose JSON keys Gson maps through the SerializedName annotations.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.UUID

/**
 * Either validity date may be null, so that end of the range can be absent; data nests the type
 * details.
 */
data class IPricing(
    @SerializedName("id")
    var id: UUID,
    @SerializedName("active")
    var active: Boolean,
    @SerializedName("name")
    var name: String,
    @SerializedName("valid_from")
    var validFrom: Date?,
    @SerializedName("valid_to")
    var validTo: Date?,
    @SerializedName("data")
    var data: IPricingData,
)
