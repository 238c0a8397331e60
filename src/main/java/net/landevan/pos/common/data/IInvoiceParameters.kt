/*
 * Holds invoice settings as Gson maps them: bank accounts, contact details, title texts, interest
 * and overdue fee, each bound to its JSON key.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Interest and overdue fee are BigDecimal, so they are read without binary rounding, and they and
 * the text fields are nullable.
 */
data class IInvoiceParameters (
    @SerializedName("banks") var banks: List<IBankAccount>,
    @SerializedName("home_city") var homeCity: String?,
    @SerializedName("contact_email") var contactEmail: String?,
    @SerializedName("contact_person") var contactPerson: String?,
    @SerializedName("contact_phone") var contactPhone: String?,
    @SerializedName("interest") var interest: BigDecimal?,
    @SerializedName("overdue_fee") var overdueFee: BigDecimal?,
    @SerializedName("title1") var title1: String?,
    @SerializedName("title2") var title2: String?,
    @SerializedName("title_type") var titleType: String?
)
