/*
 * Gives each infocode type an uppercase underscore string in value.
 */
package net.landevan.pos.common.data

/**
 * Declaration order sets ordinals from Sellproduct at 0 to Receiptcomment at 11, so inserting a
 * constant shifts the ordinal and compareTo result of those after it.
 */
enum class TInfocodeType(val value: String) {
    Sellproduct("SELL_PRODUCT"),
    Selldpt("SELL_DPT"),
    Sellgrp("SELL_GRP"),
    Receiptstart("RECEIPT_START"),
    Receiptend("RECEIPT_END"),
    Subtotal("SUBTOTAL"),
    Receipttrash("RECEIPT_TRASH"),
    Receiptrefund("RECEIPT_REFUND"),
    Refund("REFUND"),
    Openprice("OPEN_PRICE"),
    Scheduled("SCHEDULED"),
    Receiptcomment("RECEIPT_COMMENT")
}
