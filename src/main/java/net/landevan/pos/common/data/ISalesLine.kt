/*
 * Holds one sales line as a Gson-mapped record covering the product, quantity, price, tax fields,
 * seat, course and kitchen flags, plus nested discount lines, receipt infocodes and modifier
 * strings. Each property's JSON key is fixed by its SerializedName annotation, so renaming a
 * Kotlin property leaves the wire format unchanged. The snake_case keys no_group and no_discount
 * map to camelCase properties.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Every property is a mutable var, and the data class's equals and hashCode compare all of them,
 * including the lists. Changing a line after putting it in a hashed set or map key therefore makes
 * it unfindable there.
 */
data class ISalesLine(
        @SerializedName("id") var id: String,
        @SerializedName("productId") var productId: String,
        @SerializedName("qty") var qty: BigDecimal,
        @SerializedName("price") var price: BigDecimal,
        @SerializedName("tax") var tax: String,
        @SerializedName("amountTax") var amountTax: Int?,
        @SerializedName("amountWithoutTax") var amountWithoutTax: Int?,
        @SerializedName("taxExempt") var taxExempt: Boolean?,
        @SerializedName("productName") var productName: String,
        @SerializedName("productGuid") var productGuid: String,
        @SerializedName("priceOverride") var priceOverride: Boolean?,
        @SerializedName("comment") var comment: String?,
        @SerializedName("seat") var seat: Int?,
        @SerializedName("course") var course: String?,
        @SerializedName("sentToKitchen") var sentToKitchen: Boolean?,
        @SerializedName("isLinkedItem") var isLinkedItem: Boolean?,
        @SerializedName("linkedItem") var linkedItem: BigDecimal?,
        @SerializedName("priceKeyedIn") var priceKeyedIn: Boolean?,
        @SerializedName("quantityKeyedIn") var quantityKeyedIn: Boolean?,
        @SerializedName("voided") var voided: Boolean?,
        @SerializedName("description") var description: String?,
        @SerializedName("delivery") var delivery: String?,
        @SerializedName("no_group") var noGroup: Boolean?,
        @SerializedName("discounts") var discounts: List<IDiscountLine>,
        @SerializedName("no_discount") var noDiscount: Boolean?,
        @SerializedName("infocodes") var infocodes: List<IReceiptInfocode>,
        @SerializedName("modifiers") var modifiers: List<String>,
        @SerializedName("pricing") var pricing: String?
)
