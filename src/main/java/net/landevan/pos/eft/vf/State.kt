/*
 * Enumerates three states: idle, payment in progress and abort sent.
 */
package net.landevan.pos.eft.vf

enum class State {
    Idle,
    PaymentInProgress,
    AbortSent
}
