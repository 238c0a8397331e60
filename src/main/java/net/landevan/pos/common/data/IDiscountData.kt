/*
 * Models one discount as Gson reads it from or writes it to JSON. Each property is tied to its
 * snake_case key through @SerializedName, and the nested match and invoicing objects are their own
 * models.
 */
package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

import java.math.BigDecimal
import java.util.Date

/**
 * All properties but additionalFields are nullable, so any of them may hold null when its key is
 * absent or null in the JSON. percent and amount stay as JsonPrimitive, keeping the raw JSON
 * number or string until a caller reads it. priority uses BigDecimal, so a fractional value is
 * kept exactly.
 */
data class IDiscountData (

    @SerializedName("description"             ) var description         : String?             ,
    @SerializedName("weekreport"             ) var weekreport          : Boolean?            ,
    @SerializedName("valid_from"             ) var validFrom           : Date?               ,
    @SerializedName("valid_to"               ) var validTo             : Date?               ,
    @SerializedName("discount_type"          ) var discountType        : TDiscountType?      ,
    @SerializedName("manual"                 ) var manual              : Boolean?            ,
    @SerializedName("target"                 ) var target              : TDiscountTarget?    ,
    @SerializedName("percent"                ) var percent             : JsonPrimitive?      ,
    @SerializedName("priority"               ) var priority            : BigDecimal?         ,
    @SerializedName("amount"                 ) var amount              : JsonPrimitive?      ,
    @SerializedName("match"                  ) var match               : IDiscountMatch?     ,
    @SerializedName("tender_id"              ) var tenderId            : String?             ,
    @SerializedName("subscription_type"      ) var subscriptionType    : TSubscriptionType?  ,
    @SerializedName("invoicing"              ) var invoicing           : IDiscountInvoicing? ,
    @SerializedName("time_restriction"       ) var timeRestriction     : String?             ,
    @SerializedName("additional_fields"      ) var additionalFields    : Map<String, String>
)
