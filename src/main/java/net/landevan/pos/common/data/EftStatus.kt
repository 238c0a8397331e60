/*
 * Carries a payment's state, two messages and an optional question; every field defaults to null.
 */
package net.landevan.pos.common.data

data class EftStatus(
    val transaction_type: String? = null,
    val state: String? = null,
    val message1: String? = null,
    val message2: String? = null,
    val address: String? = null,
    val amount: Double? = null,
    val cashback: Double? = null,
    val question: String? = null
)
