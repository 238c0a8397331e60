package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

// Data for one slide show item in Customer Display. One of the elements.
data class ICustomerdisplayViewItem(
    @SerializedName("element")
    var element : String,
    @SerializedName("duration")
    var duration : Int,
    @SerializedName("transition")
    var transition : TCustomerdisplayTransitionType
)
