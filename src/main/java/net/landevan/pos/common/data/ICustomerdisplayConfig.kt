/*
 * Gson-mapped settings with a single flag from JSON key show_welcome.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ICustomerdisplayConfig(
    @SerializedName("show_welcome") var showWelcome: Boolean
)
