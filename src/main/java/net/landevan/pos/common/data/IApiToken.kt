package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Interface IApiToken
 */
data class IApiToken (  @SerializedName("id")  var id: String,
                        @SerializedName("company")  var company: String,
                        @SerializedName("host")  var host: String,
                        @SerializedName("validity_end")  var validityEnd: Date)
