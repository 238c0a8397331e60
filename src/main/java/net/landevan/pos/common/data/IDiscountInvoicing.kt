/*
 * Models the invoicing settings nested in a discount, mapped by Gson from snake_case keys.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Unlike IDiscountData, every property here is non-null.
 */
data class IDiscountInvoicing(

    @SerializedName("active") var active: Boolean,
    @SerializedName("customer_id") var customerId: String,
    @SerializedName("discount_price_type") var discountPriceType: TDiscountLineType,
    @SerializedName("invoice_amount") var invoiceAmount: Int
)
