/*
 * A Gson-mapped data class that carries a complete receipt in one object: header data such as ids,
 * numbers, timestamp and status, then table and seat details, cashier and customer, and lists of
 * sales, tax, discount, tender and infocode lines, printable rows and POS actions. Each
 * @SerializedName fixes the JSON key, so a Kotlin property can be renamed without changing the
 * wire format; ageVerified is read from and written to "age_verified".
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.Date

/**
 * Gson can build this class without calling its constructor, so a key missing from the JSON may
 * leave a non-null property, such as a list, null at runtime. Because tenderData and debugInfo are
 * typed Any, Gson reads them into generic maps, lists, strings and numbers.
 */
data class IReceiptSerialized(
        @SerializedName("id") var id: String,
        @SerializedName("type") var type: TReceiptType,
        @SerializedName("status") var status: TReceiptStatus?,
        @SerializedName("timestamp") var timestamp: Date,
        @SerializedName("company") var company: String,
        @SerializedName("pos") var pos: String,
        @SerializedName("pricingData") var pricingData: String?,
        @SerializedName("businessDay") var businessDay: String?,
        @SerializedName("receiptNumber") var receiptNumber: Int,
        @SerializedName("orderNumber") var orderNumber: Int?,
        @SerializedName("origin") var origin: IReceiptOrigin?,
        @SerializedName("originalReceiptNumber") var originalReceiptNumber: Int?,
        @SerializedName("void") var void: Boolean,
        @SerializedName("comment") var comment: String?,
        @SerializedName("topComment") var topComment: String?,
        @SerializedName("delivery") var delivery: String?,
        @SerializedName("salesOrder") var salesOrder: String?,
        @SerializedName("age_verified") var ageVerified: Boolean?,
        @SerializedName("table") var table: String?,
        @SerializedName("seats") var seats: BigDecimal?,
        @SerializedName("tableSession") var tableSession: String?,
        @SerializedName("tableOps") var tableOps: List<ITableStatechange>,
        @SerializedName("seat") var seat: BigDecimal?,
        @SerializedName("tableState") var tableState: String?,
        @SerializedName("totalSales") var totalSales: Int?,
        @SerializedName("cashier") var cashier: ICashier?,
        @SerializedName("customer") var customer: IReceiptCustomer?,
        @SerializedName("salesLines") var salesLines: List<ISalesLine>,
        @SerializedName("taxes") var taxes: List<ITaxLine>,
        @SerializedName("discounts") var discounts: List<IDiscountLine>,
        @SerializedName("tenderLines") var tenderLines: List<ITenderLine>,
        @SerializedName("infocodes") var infocodes: List<IReceiptInfocode>,
        @SerializedName("tenderData") var tenderData: Any,
        @SerializedName("printableList") var printableList: List<List<String>>,
        @SerializedName("posActions") var posActions: List<IPosAction>,
        @SerializedName("debugInfo") var debugInfo: Any
)
