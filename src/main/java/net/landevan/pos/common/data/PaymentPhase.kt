/*
 * Stages of a card payment, passed to OnPaymentEvent progress and question callbacks.
 */
package net.landevan.pos.common.data

enum class PaymentPhase {
    Connecting,
    WaitingForCardInsertion,
    LanguageSelection,
    ApplicationSelection,
    CardHolderVerification,
    Authorization,
    WaitingForCardRemoval,
    Complete,
    Error,
    Unknown
}
