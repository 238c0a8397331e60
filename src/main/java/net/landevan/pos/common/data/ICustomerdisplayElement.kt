/*
 * One display element read by Gson, with enums giving its kind and its effect.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Image id, text and effect duration are nullable, so the JSON may omit them.
 */
data class ICustomerdisplayElement(

    @SerializedName("id")
    var id: String,

    @SerializedName("type")
    var type: TCustomerdisplayElementType,


    @SerializedName("image_id")
    var imageId: String?,

    @SerializedName("text")
    var text: String?,


    @SerializedName("effect")
    var effect: TCustomerdisplayEffectType,

    @SerializedName("effect_duration")
    var effectDuration: Int?

)
