/*
 * Holds JSON-mapped connection settings: an active flag, access and refresh tokens, a code, an
 * expiry value and optional sync settings, the only nullable property.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class IProcountorParameters(
    @SerializedName("active")
    var active: Boolean,
    @SerializedName("access_token")
    var accessToken: String,
    @SerializedName("code")
    var code: String,
    @SerializedName("expires_in")
    var expiresIn: BigDecimal,
    @SerializedName("refresh_token")
    var refreshToken: String,
    @SerializedName("sync")
    var sync: ISyncSettings?,
)
