package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ICustomerData(
    /**
     * Determines whether this customer is blocked.
     */
    @SerializedName("blocked") var blocked                            : Boolean?,
    /**
     * Whether the customer can be invoiced or not.
     */
    @SerializedName("can_invoice") var canInvoice                     : Boolean?,
    @SerializedName("is_company") var isCompany                       : Boolean?,
    /**
     * Groups the customer belongs to
     */
    @SerializedName("groups") var groups                              : List<String>,
    /**
     * A group identifier
     */
    @SerializedName("customergroup") var customergroup                : String?,
    /**
     * The customer's preferred language
     */
    @SerializedName("language") var language                          : String?,
    /**
     * The name of the customer.
     */
    @SerializedName("name") var name                                  : String,
    /**
     * An additional name for the customer
     */
    @SerializedName("additional_name") var additionalName             : String?,
    @SerializedName("type") var type                                  : TCustomerType,
    /**
     * Customer identification number
     */
    @SerializedName("ident") var ident                                : String?,
    /**
     * Name of the contact person at the customer organization.
     */
    @SerializedName("contact_name") var contactName                   : String?,
    /**
     * Our reference
     */
    @SerializedName("our_ref") var ourRef                             : String?,
    /**
     * Customer's reference
     */
    @SerializedName("your_ref") var yourRef                           : String?,
    /**
     * Default billing address
     */
    @SerializedName("billing") var billing                            : ICustomerBilling,
    /**
     * Finvoice details of the customer
     */
    @SerializedName("finvoice") var finvoice                          : ICustomerFinvoice?,
    /**
     * Default payment terms
     */
    @SerializedName("payment_term") var paymentTerm                   : TPaymentTerms,
    /**
     * Internal notes
     */
    @SerializedName("notes") var notes                                : String?,
    /**
     * The customer's invoice type
     */
    @SerializedName("invoice_type") var invoiceType                   : TCustomerInvoiceType,
    /**
     * The default Send method to send invoice to customer
     */
    @SerializedName("invoice_sending") var invoiceSending             : TSendType,
    @SerializedName("receipts_and_products") var receiptsAndProducts  : TReceiptsAndProducts,
    /**
     * Tokens belonging to this customer.
     */
    @SerializedName("tokens") var tokens                              : List<ICustomerToken>,
    /**
     * Discounts applied to this customer.
     */
    @SerializedName("discounts") var discounts                        : List<String>,
    /**
     * The pricing identifier to use if applicable
     */
    @SerializedName("pricing") var pricing                            : String?,
    /**
     * Whether sales to this customer are forbidden
     */
    @SerializedName("forbid_sales") var forbidSales                   : Boolean?,
    /**
     * Whether to ask for customer reference.
     */
    @SerializedName("ask_reference") var askReference                 : Boolean?,
    @SerializedName("is_default") var isDefault                       : Boolean?,
    /**
     * External IDs
     */
    @SerializedName("ext_id") var extId                               : List<IExternalId>,
    /**
     * Any additional fields
     */
    @SerializedName("additional_fields") var additionalFields         : Map<String,String>
)
