/*
 * Describes an EFT status: state, two message lines, amounts and a question.
 */
package net.landevan.pos.data

/**
 * Unlike EftResponse, amount and cashback here are Doubles defaulting to null.
 */
data class EftStatus(
    val cmd: String? = null,
    val transaction_type: String? = null,
    val state: String? = null,
    val message1: String? = null,
    val message2: String? = null,
    val address: String? = null,
    val amount: Double? = null,
    val cashback: Double? = null,
    val question: String? = null
)
