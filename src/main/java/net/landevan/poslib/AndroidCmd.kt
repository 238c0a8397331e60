/*
 * Holds one command name plus optional printing, receipt, sales and EFTPOS fields. Every property
 * has a default, so an instance can be built from cmd alone, and data-class equality and copy
 * cover all of the fields.
 */
package net.landevan.poslib

data class AndroidCmd(
        var cmd: String = "",
        var data: String? = null,
        var printer: String? = null,
        var receipt_type: String? = null,
        var cashier: String? = null,
        var created: String? = null,
        var business_day: String? = null,
        var voided: Boolean = false,
        var total: Long = 0,

        var sales_data: String? = null,


        //eftpos
        var eft_original_transaction_id: String? = null,
        var eft_transaction_type: Long? = null,
        var eft_tender_id: String? = null,
        var eft_cashback: Long? = null
)
