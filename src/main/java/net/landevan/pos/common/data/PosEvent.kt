package net.landevan.pos.common.data

import net.landevan.pos.common.interfaces.TelemetryResult

/**
 * Event message with its optional payload fields.
 */
data class PosEvent(
    /**
     * event name
     */
    val ev: PosEventName,
    /**
     * optional context string
     */
    val context: String? = null,
    /**
     * optional data (blob)
     */
    val data: Any? = null,
    /**
     * Raw receipt data.
     */
    val receipt: String? = null,
    /**
     * hardware info
     */
    val info: PosEventHwInfo? = null,
    /**
     * (optional) type of event.
     */
    val type: String? = null,
    val dialog: PosEventDialog? = null,
    val progress: PosEventProgress? = null,
    val receiptNumber: Long? = null,
    val orderNumber: Long? = null,
    val receipts: List<TransactionList>? = null,
    val eftStatus: EftStatus? = null,
    val eftResponse: EftResponse? = null,
    val notification: PosEventNotification? = null,
    val report: PosEventReport? = null,
    var result: Boolean? = null,
    var status: TelemetryResult? = null,
)
