/*
 * Result data inside EpassiPmtRes: the transaction id, the amount used, the payment type and a
 * list of breakdown entries.
 */
package net.landevan.pos.common.eft

data class EpassiResponseData(
        val transaction_id: String,
        val amount_used: Int,
        val payment_type: String,
        val payment_breakdown: List<EpassiPaymentBreakdown>
)
