/*
 * Gson model of a meal, with its item and upsell lists, type and title read from JSON.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * layout_page and sell_meal_plu are nullable, so callers must handle either one being null.
 */
data class IMealData(
    @SerializedName("items") var items: List<IMealDataItem>,
    @SerializedName("upsells") var upsells: List<IMealDataUpsell>,
    @SerializedName("type") var type: String,
    @SerializedName("title") var title: String,
    @SerializedName("layout_page") var layoutPage: BigDecimal?,
    @SerializedName("sell_meal_plu") var sellMealPlu: Boolean?,
)
