/*
 * One entry in EpassiResponseData's payment breakdown: an amount with its type.
 */
package net.landevan.pos.common.eft

data class EpassiPaymentBreakdown(
        val amount: Int,
        val type: String
)
