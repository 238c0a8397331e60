/*
 * Gives each terminal message kind its one-character identifier. The transaction command built in
 * MessageBuilder starts with 'y' (TransactionRequestEx2), and its display command starts with 'h'
 * (DisplayScreen).
 */
package net.landevan.pos.eft.vf

enum class MessageType(val value: Char) {
    TransactionRequestEx('x'),
    TransactionRequestEx2('y'),
    TransactionStatus('2'),
    TransactionResult('4'),
    TransactionResultEx('5'),
    PreauthorizedTransaction('0'),
    DisplayText('Z'),
    WakeupECR('W'),
    DeviceControl('s'),
    DeviceStatus('S'),
    VerifySignature('F'),
    AcceptTransaction('$'),
    DisplayScreen('h'),
    DisplayInputScreen('k'),
    DisplaySelection('i'),
    TerminalEvent('j'),
    OpenReaders('o')
}
