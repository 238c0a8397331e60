/*
 * Holds point-of-sale display settings that Gson maps from snake_case JSON keys; both image URLs
 * may be null.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ILocationDataPos(
    @SerializedName("default_delivery")
    var defaultDelivery: String,
    @SerializedName("background_image_url")
    var backgroundImageUrl: String?,
    @SerializedName("logo_image_url")
    var logoImageUrl: String?
)
