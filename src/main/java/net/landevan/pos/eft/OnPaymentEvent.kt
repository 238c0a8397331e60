/*
 * Callbacks through which a PaymentApi reports completion, progress and questions.
 */
package net.landevan.pos.eft

interface OnPaymentEvent {
    fun onPayComplete(pd: PaymentData)

    fun onPayProgress(phase: PaymentPhase, text: String)
    fun onPayQuestion(pd: PaymentData, phase: PaymentPhase, text: String)
}
