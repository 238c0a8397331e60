/*
 * Names the numeric result codes read from terminal status replies. Unlike phase lookups,
 * getByValue never returns null: any number without a matching entry maps to Unknown. Every value
 * in the list is distinct, so each number matches at most one entry.
 */
package net.landevan.pos.eft.vf

enum class ResultCode(val value: Int) {
    OK(0),

    BonusCardDetected(1),
    UnableToReadCard(2),

    BlacklistMissing(3),
    CAPKMissing(4),

    CardholderBirthdateInInfo(5),
    DevicePaymentBlindResultQuery(6),
    FallbackTried(14),
    IncorrectPIN(15),
    AuthorizationCheckDigitError(16),
    PinBypass(17),
    PinBlocked(18),
    AuthorizationCancelFailed(19),
    SurchargeAmount(20),
    UnableToProcessNFC(21),
    TransactionsPiling(22),
    UnknownCard(23),
    AmountExceedsNFCLimit(24),
    TerminalBusy(25),
    MandatoryRebootIncoming(35),
    AmountDiffersFromPreselected(36),
    CVMRequired(40),
    LanguageSelected(200),
    UnknownCard2(1001),
    UnableToReadChip(1002),

    TransactionInterruptedByCardRemoval(1003),
    TransactionInterruptedByCustomer(1004),
    CardNotValid(1005),
    CardExpired(1006),
    CardBlacklisted(1007),
    OriginalTransactionNotFound(1008),
    ReversalNotAllowed(1009),
    MessageSyntaxError(1010),
    PaymentMethodNotInWhitelist(1011),
    TerminalError(1012),
    OperationTimeout(1013),
    FallbackBeforeChip(1014),
    LastPinTry(1015),
    ApplicationNotAllowed(1016),
    PinBypassNotAllowed(1017),
    AuthorizationCheckDigitError2(1018),
    AmountLowerLimit(1019),
    AmountMaxLimit(1020),
    ServiceNotAllowed(1021),
    TransactionAutomaticallyCancelled(1022),
    PaymentDeviceCannotBeReached(2023),
    /**
     * Reported by MessageBuilder when a status reply cannot be parsed at all.
     */
    TerminalCannotProcessCard(1024),
    NetworkProblem(1100),

    PreauthorizationNotFound(1102),
    PreauthorizationExpirationDateInvalid(1103),
    BonusCardDetected2(2001),
    BonusCardWithoutPayment(2002),
    ManualAuthorization(2003),
    PerformPinBypass(2004),
    CheckId(2005),
    AcceptFallback(2006),
    GiveLastDigits(2007),
    ApplicationSelected(2010),
    NFCCardRead(2011),
    PinBlockedVerifyId(2012),
    SpecialCardDetected(2018),
    WaitingForAccept(2022),
    LoyaltyCardDetected(2030),
    VerificationCompleted(2031),
    DeviceDidntRespond(2032),
    /**
     * MessageBuilder also uses this for the codes 91Z1 and 91Z3 (number 9100) and for any
     * unrecognized non-numeric code (number 9000).
     */
    AuthorizationFailed(9000),
    /**
     * Returned by getByValue for unlisted numbers such as 7 or 1023.
     */
    Unknown(9999);

    companion object {
        /**
         * Scans the entries in declaration order and returns the first whose value matches,
         * falling back to Unknown.
         */
        fun getByValue(value:Int) = values().firstOrNull { it.value == value } ?: Unknown
    }
}
