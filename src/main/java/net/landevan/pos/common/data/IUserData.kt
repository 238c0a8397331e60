/*
 * Holds a user's profile details, nested under the user record's data key.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Only features is non-nullable, so every other key here may be absent or null.
 */
data class IUserData (
        @SerializedName("skype")    var skype: String?,
        @SerializedName("phone")    var phone: String?,
        @SerializedName("picture")  var picture: String?,
        @SerializedName("features") var features: String,
        @SerializedName("webauthn") var webauthn: IUserWebauthn?,
        @SerializedName("site")     var site: String?
)
