/*
 * Builds the fixed-width text commands sent to the payment terminal and decodes its status and
 * result replies. Outgoing fields are padded into fixed columns, and incoming replies are sliced
 * at fixed character offsets, so every method here depends on exact widths and positions. Status
 * parsing fills a new TransactionStatus. Result parsing writes into a PaymentData supplied by the
 * caller. Both parsers catch every exception: status parsing returns a fallback status, while
 * result parsing only logs and may leave PaymentData partly updated.
 */
package net.landevan.pos.eft.vf

import java.nio.charset.Charset

import net.landevan.pos.common.data.PaymentData

import timber.log.Timber

class MessageBuilder {
    /**
     * Result layout: 'y', the type character, a 12-digit amount, 12-digit cashback, 5-digit id,
     * "000", the auth code plus FS padded to 7, a 12-character original date, then constant
     * trailing text. padStart and padEnd never truncate, so an over-long value widens its field
     * and shifts every later column.
     */
    internal fun buildTransactionCommand(pd: PaymentData, transId: String, originalDateTime: String, type: TransactionType, authorizationCode: String): String  {
        var saleamount = pd.amount
        var trnsType = type
        var transactionId = transId
        // An empty id is sent as "0", which pads to "00000".
        if (transId == "") transactionId = "0"
        // Any cashback switches the type to Cashback and is added to the sale amount. Example:
        // amount 1000 and cashback 500 give amount field 000000001500 and cashback field
        // 000000000500.
        if (pd.cashback > 0) {
            trnsType = TransactionType.Cashback
            saleamount += pd.cashback
        }
        return "y" +
                trnsType.value +
                saleamount.toString().padStart(12,'0') +
                pd.cashback.toString().padStart(12,'0') + transactionId.padStart(5,'0') + "000" +
                (authorizationCode + 28.toChar()).padEnd(7, ' ')+
                originalDateTime.padStart(12,' ') +
                "0000000000000 978        " +
                "00"
    }

    /**
     * sizes and alignments are read by the same index as lines, so each must have at least as many
     * entries as lines, or indexing throws. A line of at most 60 characters becomes 72: size,
     * alignment, text padded to 60, then 10 spaces. Two lines therefore add 144 characters after
     * the header.
     */
    fun buildDisplayScreenCommand(lines: ArrayList<String>, sizes: ArrayList<Char>, alignments: ArrayList<Char>): String {
        val linesList = lines.mapIndexed { i, line ->
            val size = sizes[i]
            val alignment = alignments[i]
            "$size$alignment${line.padEnd(60,' ')}${"".padEnd(10,' ')}"
        }
        return "h   3         " + linesList.joinToString("")
    }

    // Parses phase, result code and the two extra info fields of a status message
    internal fun GetTransactionStatus(answer: String): TransactionStatus {
        // The answer needs at least 30 characters. Offset 1 is the phase, 2 to 5 the result code,
        // 6 to 25 extra info 1, and 26 to 29 extra info 2. A shorter answer throws and takes the
        // catch path.
        val ts = TransactionStatus()
        try {
            var rse = answer.substring(1, 2)
            var rc = answer.substring(2, 6) // ResultCode
            var int1 = answer.substring(6, 26)
            var int2 = answer.substring(26, 30)
            var tp = TransactionPhase.getByValue(rse[0])
            // If getByValue yields null, the !! throws and the catch below returns the fallback
            // status.
            ts.transactionPhase = tp!!
            var rcint = rc.toIntOrNull()
            // These two non-numeric codes count as authorization failures and get the distinct
            // number 9100.
            if (rc == "91Z3" || rc == "91Z1") {
                ts.resultCode = ResultCode.AuthorizationFailed
                ts.resultCodeInt = 9100
            } else {
                if (rcint != null) {
                    // A numeric code with no matching entry becomes Unknown but keeps its raw
                    // number. For example, "0099" gives Unknown and 99.
                    ts.resultCode = ResultCode.getByValue(rcint)
                    ts.resultCodeInt = rcint
                } else {
                    Timber.w ("GetTransactionStatus - unrecognized resultcode: $rc")
                    // Any other non-numeric code is treated as a failed authorization with number
                    // 9000.
                    ts.resultCode = ResultCode.AuthorizationFailed
                    ts.resultCodeInt = 9000
                }
            }
            ts.extraInfo1 = int1
            ts.extraInfo2 = int2
            return ts
        } catch (e: Exception) {
            Timber.e(e, "GetTransactionStatus")
            // Fallback: the phase is set to ready and the card is reported as unprocessable, while
            // resultCodeInt and the extra info fields are not set here.
            ts.resultCode = ResultCode.TerminalCannotProcessCard
            ts.transactionPhase = TransactionPhase.TransactionReady
            return ts
        }
    }


    /**
     * All slices below need an answer of at least 143 characters, otherwise the first short
     * substring throws before PaymentData is touched. A non-numeric amount fails later at toLong,
     * after several fields have already been written.
     */
    internal fun GetTransactionResult(answer: String, paymentData: PaymentData) {
        try {
            var MessageIdentifier = answer.substring(0, 1)
            Timber.d("MessageID: $MessageIdentifier")
            var TransactionTypeIdentifier = answer.substring(1, 2)
            Timber.d("Transaction type: $TransactionTypeIdentifier")
            var PaymentMethod = answer.substring(2, 3)
            Timber.d("Payment method: $PaymentMethod")
            var CardType = answer.substring(3, 4)
            Timber.d("Card type: $CardType")
            var TransactionUsageIdentifier = answer.substring(4, 5)
            Timber.d("Transaction usage: $TransactionUsageIdentifier")
            var SettlementIdentifier = answer.substring(5, 7) // Which batch this belongs to
            Timber.d("Settlement ID: $SettlementIdentifier")
            var dataIdentifier = answer.substring(7, 26)
            Timber.d("Card Number: $dataIdentifier")
            var AID = answer.substring(26, 28)
            Timber.d("AID: $AID")
            var ChardName = answer.substring(28, 58)
            Timber.d("Card Name: $ChardName")
            var TC = answer.substring(58, 74)
            Timber.d("TC: $TC")
            var TVR = answer.substring(74, 80)
            Timber.d("TVR $TVR")
            var TSI = answer.substring(84, 88)
            Timber.d("TSI: $TSI")
            var transactionIdentifier = answer.substring(88, 93)
            Timber.d("TransactionID: $transactionIdentifier")
            var FilingCode = answer.substring(93, 105)
            Timber.d("Filing code: $FilingCode")
            var transactionDateAndTime = answer.substring(105, 117)
            Timber.d("Date and time of transaction: $transactionDateAndTime")
            var Amount = answer.substring(117, 129)
            Timber.d("Amount, transaction currency: $Amount")
            var CurrencyCode = answer.substring(129, 132)
            Timber.d("Currency: $CurrencyCode")
            var ReaderSerialNumber = answer.substring(132, 141)
            Timber.d("Reader serial number: $ReaderSerialNumber")
            var PrintPayeeReceipt = answer.substring(141, 142)
            Timber.d("PrintPayeeReceipt: $PrintPayeeReceipt")
            var Flags = answer.substring(142, 143)
            Timber.d("Flags: $Flags")
            var ReceiptsTexts = answer.substring(143)
            Timber.d("receipts texts: $ReceiptsTexts")
            var statusInformation = answer.substring(3, 5)

            // Assignments to paymentData start only after every slice above has succeeded.
            paymentData.datetime = transactionDateAndTime

            // Receipt texts: customer receipt, then control receipt, separated by RS (0x1E)
            var custreceipt = ReceiptsTexts.substring(0,
                if (ReceiptsTexts.indexOf(30.toChar()) == -1) {
                    ReceiptsTexts.length
                } else {
                    ReceiptsTexts.indexOf(30.toChar())
                })
            // Receipt text "A<RS>B<RS>C" gives customer receipt "A" and control receipt "B".
            // Anything after the second RS is dropped. Without any RS, the control receipt stays
            // empty.
            var cntreceipt = ""
            if (ReceiptsTexts.indexOf(30.toChar()) != -1) {
                cntreceipt =
                    ReceiptsTexts.substring(ReceiptsTexts.indexOf(30.toChar()) + 1).toString()
                if (cntreceipt.indexOf(30.toChar()) >= 0) {
                    cntreceipt = cntreceipt.substring(0, cntreceipt.indexOf(30.toChar()))
                }
            }
            paymentData.controlReceipt = cntreceipt
            paymentData.customerReceipt = custreceipt
            paymentData.aid = AID
            paymentData.cardName = ChardName
            // Stores ten characters, offsets 74 to 83, which is wider than the logged TVR slice.
            paymentData.tvr = answer.substring(74, 84)
            paymentData.tsi = TSI
            paymentData.cvm = "PIN"
            // Verification defaults to PIN and becomes signature when PrintPayeeReceipt is 1, 3 or
            // 4.
            if ((PrintPayeeReceipt == "1") || (PrintPayeeReceipt == "3") || (PrintPayeeReceipt == "4")) paymentData.cvm = "signature"

            paymentData.archiveId = FilingCode
            paymentData.cardnumber = dataIdentifier
            paymentData.batchId = SettlementIdentifier
            paymentData.amount = Amount.toLong()
            // Outcome is always "TC", entry method starts as chip, and the auth number takes the
            // TC field.
            paymentData.outcome = "TC"
            paymentData.entryMethod = "chip"
            paymentData.authNumber = TC
            // Usage 1 maps to magstripe, 2 to manual and 5 to cless. Any other value keeps chip.
            if (TransactionUsageIdentifier == "1") {
                paymentData.entryMethod = "magstripe"
            }
            if (TransactionUsageIdentifier == "2") {
                paymentData.entryMethod = "manual"
            }
            if (TransactionUsageIdentifier == "5") {
                paymentData.entryMethod = "cless"
            }

            paymentData.terminalName = answer.substring(132, 141)
            // 5-character transaction id followed by the 12-character date and time, 17 characters
            // in all.
            paymentData.terminalTransId = answer.substring(88, 93) + transactionDateAndTime

            // Codes 1, 3 and 4 append a blank signature line to the control receipt. Code 3 also
            // appends an ID-number line below.
            if ((PrintPayeeReceipt == "1") || (PrintPayeeReceipt == "3") || (PrintPayeeReceipt == "4")) {
                // allekirjoitus tyhjänä
                paymentData.controlReceipt =
                    paymentData.controlReceipt + "Allekirjoitus:\n\n\n________________________________________\n"
                paymentData.cvm = "signature"
            }
            if (PrintPayeeReceipt == "3") {
                paymentData.controlReceipt =
                    paymentData.controlReceipt + "Henk.Tunnus:\n\n\n__________________\n"
            }
        } catch (e: Exception) {
            Timber.e(e, "Error")
            Timber.e(answer)
        }
    }

    /**
     * Result is the ISO-8859-1 bytes of "3ECRRECEIPT", then 0x1C, then data unchanged, so its
     * length is data.size + 12.
     */
    fun buildTVSCommandBytes(data: ByteArray) : ByteArray {
        // TVS MESSAGE TYPE 	CUSTOM FILE IDENTIFIER 	SEPARATOR SYMBOL 	FILE CONTENT
        //TVS Lisää alkuun tunnisteen millä byteillä palautuksen saa.
        var bytesAnswer = "3ECRRECEIPT".toByteArray(Charset.forName("ISO-8859-1")) + 28.toByte()
        bytesAnswer += data

        return bytesAnswer
    }
}
