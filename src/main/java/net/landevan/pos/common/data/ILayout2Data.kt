/*
 * Top-level layout parsed from JSON: an optional aspect ratio and its ordered pages.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class ILayout2Data (
        @SerializedName("aspect_ratio") var aspectRatio: BigDecimal?,
        @SerializedName("pages")   var pages: List<ILayout2Page>
)
