/*
 * Holds one POS type's settings as read from JSON with Gson, which pairs each snake_case JSON key
 * with its property through the @SerializedName annotation, so renaming a Kotlin property does not
 * change the JSON key. Apart from the plugin list and the nested hourly report settings, every
 * field is a nullable Boolean feature switch. Properties are var, so callers can change settings
 * after parsing.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * A nullable Boolean here can hold three states, true, false or null, and null (key absent or JSON
 * null) is not the same as false, so readers must choose how to treat it. The nested hourlyreport
 * object is parsed into IPostypeHourlyreportSettings in the same pass, and it is null when its key
 * is missing. Only plugins is declared non-null, as a list of strings.
 */
data class IPostypeLandevan (
    @SerializedName("plugins")
    var plugins : List<String>,
    @SerializedName("no_default_receipt")
    var noDefaultReceipt : Boolean?,
    @SerializedName("background_img")
    var backgroundImg : String?,
    @SerializedName("display_layout")
    var displayLayout : String?,
    @SerializedName("logo_img")
    var logoImg : String?,
    @SerializedName("hourlyreport")
    var hourlyreport : IPostypeHourlyreportSettings?,
    @SerializedName("beep_on_touch")
    var beepOnTouch : Boolean?,
    @SerializedName("businessday_dialog")
    var businessdayDialog : Boolean?,
    @SerializedName("customer_system")
    var customerSystem : Boolean?,
    @SerializedName("delivery_system")
    var deliverySystem : Boolean?,
    @SerializedName("tax_system")
    var taxSystem : Boolean?,
    @SerializedName("sales_orders")
    var salesOrders : Boolean?,
    @SerializedName("keyboard")
    var keyboard : Boolean?,
    @SerializedName("wastage")
    var wastage : Boolean?,
    @SerializedName("delivery")
    var delivery : Boolean?,
    @SerializedName("show_history")
    var showHistory : Boolean?,
    @SerializedName("product_info")
    var productInfo : Boolean?,
    @SerializedName("eft_eod")
    var eftEod : Boolean?,
    @SerializedName("order_numbers")
    var orderNumbers : Boolean?,
    @SerializedName("table_sales")
    var tableSales : Boolean?,
    @SerializedName("kitchen_print_auto")
    var kitchenPrintAuto : Boolean?,
    @SerializedName("kitchen_print_all")
    var kitchenPrintAll : Boolean?,
    @SerializedName("kitchen_print_orders")
    var kitchenPrintOrders : Boolean?,
    @SerializedName("show_pricing")
    var showPricing : Boolean?,
    @SerializedName("show_stock")
    var showStock : Boolean?,
    @SerializedName("login_timesheets")
    var loginTimesheets : Boolean?,
    @SerializedName("login_cash_declaration")
    var loginCashDeclaration: Boolean?,
    @SerializedName("assortments")
    var assortments : Boolean?,
    @SerializedName("email_receipt")
    var emailReceipt : Boolean?,
    @SerializedName("barcode_customer")
    var barcodeCustomer : Boolean?,
    @SerializedName("barcode_nyx")
    var barcodeNyx : Boolean?,
    @SerializedName("barcode_stockmann")
    var barcodeStockmann : Boolean?,
    @SerializedName("barcode_cashier")
    var barcodeCashier : Boolean?,
    @SerializedName("table_maps")
    var tableMaps : Boolean?,
    @SerializedName("cash_declaration")
    var cashDeclaration : Boolean?,
    @SerializedName("permanent_pricegroup")
    var permanentPricegroup : Boolean?
)
