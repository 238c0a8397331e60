/*
 * Lists transaction phases, each tied to a distinct character code. getByValue scans the entries
 * in declaration order and returns the one whose code matches. For a character that no entry uses
 * it returns null, and because every code is distinct, at most one entry can match.
 */
package net.landevan.pos.eft.vf

enum class TransactionPhase(val value: Char) {
    WaitingForCard('0'),
    ChipCardInserted('1'),
    WaitingForMagstripe('2'),
    MagstripeRead('3'),
    ManuallyEntered('4'),
    LanguageSelection('5'),
    ApplicationSelection('6'),
    CVM('7'),
    Authorization('8'),
    Contactless('9'),
    TransactionInitialization('A'),
    TransactionPreparation('B'),
    DataAuthentication('C'),
    PreauthorizationId('#'),
    TransactionAcceptance('$'),
    QuestionForAcceptance('Q'),
    TransactionReady('R'),
    DevicePaymentConnected('a'),
    DevicePaymentOnlineInitialization('b'),
    DevicePaymentWaitingForDevice('c'),
    DevicePaymentOnlineResultQuery('d'),
    DevicePaymentNoResponse('@');

    companion object {
        fun getByValue(value: Char): TransactionPhase? {
            for (v in TransactionPhase.values()) {
                if (v.value == value) return v
            }
            return null
        }
    }
}
