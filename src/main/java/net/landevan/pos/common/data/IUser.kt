/*
 * Describes a user record as read from or written to JSON through Gson, where each property's
 * annotation fixes its JSON key and the nested data object carries contact and feature details.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * Because admindata is typed Any, Gson decodes it into generic maps, lists, strings, numbers or
 * booleans.
 */
data class IUser (
        @SerializedName("id")				var id: UUID,
        @SerializedName("active")				var active: Boolean,
        @SerializedName("email")				var email: String,
        @SerializedName("pass")				var pass: String,
        @SerializedName("name")				var name: String,
        @SerializedName("locked")				var locked: Boolean,
        @SerializedName("data")				var data: IUserData,
        @SerializedName("admindata") var admindata: Any
)
