/*
 * Mutable holder for result code, phase and two extra texts; starts at OK.
 */
package net.landevan.pos.eft.vf

class TransactionStatus {
    var resultCodeInt = 0
    var transactionPhase = TransactionPhase.TransactionPreparation
    var resultCode = ResultCode.OK
    var extraInfo1 = ""
    var extraInfo2 = ""
}
