/*
 * Carries the outcome of an EFT transaction as an immutable value: acceptance, receipts, amounts,
 * card and terminal details.
 */
package net.landevan.pos.data

/**
 * Every property is nullable with a default; amount and cashback alone default to 0 instead of
 * null, so omitting them yields zero.
 */
data class EftResponse(
    val cmd: String? = null,
    val accepted: Boolean? = null,
    val customer_receipt: String? = null,
    val control_receipt: String? = null,
    val amount: Long? = 0,
    val cashback: Long? = 0,
    val description: String? = null,
    val attributes: Map<String, Any>? = null,
    val tender_id: String? = null,
    val transaction_type: Long? = null,
    val archive_id: String? = null,
    val batch_id: String? = null,
    val created: String? = null,
    val terminal_trans_id: String? = null,
    val signature: Boolean? = null,
    val card_number: String? = null,
    val auth_number: String? = null,
    val card_name: String? = null,
    val entry_method: String? = null,
    val cvm: String? = null,
    val aid: String? = null,
    val tvr: String? = null,
    val tsi: String? = null,
    val terminal_name: String? = null,
    val terminal_batch: String? = null
)
