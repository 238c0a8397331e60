/*
 * Names the stages of a card payment, ending in Complete or Error.
 */
package net.landevan.pos.eft

enum class PaymentPhase {
    Connecting,
    WaitingForCardInsertion,
    LanguageSelection,
    ApplicationSelection,
    CardHolderVerification,
    Authorization,
    WaitingForCardRemoval,
    Complete,
    Error
}
