/*
 * One help text entry, tagged by lang, that Gson fills from the id, name, lang and helptext keys.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class IHelpText(
    @SerializedName("id") var id: UUID,
    @SerializedName("name") var name: String,
    @SerializedName("lang") var lang: String,
    @SerializedName("helptext") var helptext: String
)
