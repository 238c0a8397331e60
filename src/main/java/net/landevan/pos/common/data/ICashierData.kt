package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Cashier data model
 */
data class ICashierData(
    /**
     * Cashier is on training mode
     */
    @SerializedName("training")
    var training: Boolean?,
    /**
     * Cashier has manager rights
     */
    @SerializedName("manager")
    var manager: Boolean?,
    /**
     * Cashier password (might be null)
     */
    @SerializedName("password")
    var password: String?,
    /**
     * Company hierarchy identifier
     */
    @SerializedName("company_ident")
    var companyIdent: String?,
    /**
     * Layout page
     */
    @SerializedName("layout_page")
    var layoutPage: BigDecimal?,
    /**
     * POS language code
     */
    @SerializedName("pos_language")
    var posLanguage: String?,
    /**
     * Layout override id
     */
    @SerializedName("pos_layout")
    var posLayout: String?,
    @SerializedName("selfservice")
    var selfservice: Boolean?,
    /**
     * Card number of the cashier
     */
    @SerializedName("cardnumber")
    var cardnumber: String?,
    /**
     * Cashier id at Netvisor
     */
    @SerializedName("netvisor_worker_id")
    var netvisorWorkerId: JsonPrimitive?,

    @SerializedName("additional_fields")
    var additionalFields: Map<String, String>
)
