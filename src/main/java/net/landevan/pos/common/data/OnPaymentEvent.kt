/*
 * Callbacks a payment flow uses to report progress, ask questions and finish.
 */
package net.landevan.pos.common.data

interface OnPaymentEvent {
    fun onPayProgress(phase: PaymentPhase, text: String)
    fun onPayQuestion(pd: PaymentData, phase: PaymentPhase, text: String)
    fun onPayComplete(pd: PaymentData)
}
