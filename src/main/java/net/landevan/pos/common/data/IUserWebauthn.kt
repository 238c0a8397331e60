/*
 * Holds the WebAuthn details attached to user data.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Carries one optional field, dummy.
 */
data class IUserWebauthn (
        @SerializedName("dummy") var dummy: String?
)
