/*
 * Request parameters: only transaction_id is required; currency defaults to EUR, vat to 0, and the
 * others to null.
 */
package net.landevan.pos.common.eft

data class EpassiRequestParams(
        val transaction_id: String,
        val barcode: String? = null,
        val currency: String? = "EUR",
        val amount: Int? = null,
        val vat: Int? = 0,
        val description: String? = null
)
