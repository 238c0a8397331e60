/*
 * Transaction types, each paired with the single character that represents it.
 */
package net.landevan.pos.eft.vf

enum class TransactionType(val value: Char) {
    Purchase('0'),
    CashWithdrawal('1'),
    Reversal('2'),
    Refund('3'),
    Retrieve('4'),
    QuasiCash('5'),
    Cashback('6'),
    Preauthorization('P');
}
