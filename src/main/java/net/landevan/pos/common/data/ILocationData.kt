/*
 * Holds one location's settings as they are read from or written to JSON with Gson. Each property
 * is bound to a snake_case key by its SerializedName annotation. Nested objects, such as the
 * address, position, tables, assortment and email report settings, are mapped into their own model
 * types.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * As a data class, its equality, hashCode and copy cover every constructor property, and since all
 * properties are var they can change after parsing. Most flags are nullable Booleans, so null can
 * stand apart from false. openingHours is typed Any?, so Gson fills it with generic maps, lists or
 * primitives rather than a fixed type.
 */
data class ILocationData(
    @SerializedName("address")
    var address: IAddress?,

    @SerializedName("position")
    var position: IPosition?,

    @SerializedName("email")
    var email: String?,

    @SerializedName("phone")
    var phone: String?,

    @SerializedName("ext_id")
    var extId: List<IExternalId>,

    @SerializedName("opening_hours")
    var openingHours: Any?,

    @SerializedName("sales_location")
    var salesLocation: Boolean?,

    @SerializedName("stock_location")
    var stockLocation: Boolean?,

    @SerializedName("weeklyreport_location")
    var weeklyreportLocation: Boolean?,

    @SerializedName("calculate_stock")
    var calculateStock: Boolean?,

    @SerializedName("calculate_wastage")
    var calculateWastage: Boolean?,

    @SerializedName("calculate_profit")
    var calculateProfit: Boolean?,

    @SerializedName("calculate_stock_values")
    var calculateStockValues: Boolean?,

    @SerializedName("tables")
    var tables: ILocationDataTables?,

    @SerializedName("stock_locations")
    var stockLocations: List<Map<String, String>>,

    @SerializedName("not_in_stock")
    var notInStock: List<String>,

    @SerializedName("assortment")
    var assortment: IAssortment?,

    @SerializedName("weekly")
    var weekly: IWeeklyreportParameters?,

    @SerializedName("description")
    var description: String?,

    @SerializedName("pos")
    var pos: ILocationDataPos?,

    @SerializedName("day_start_time")
    var dayStartTime: String?,

    @SerializedName("home_delivery")
    var homeDelivery: Boolean?,

    @SerializedName("coordinates")
    var coordinates: ICoordinates?,

    @SerializedName("default_delivery")
    var defaultDelivery: String?,

    @SerializedName("pricetags_printed")
    var pricetagsPrinted: String?,

    @SerializedName("email_reports")
    var emailReports: ILocationEmailReport?

) {
}
