/*
 * Holds agent settings as nullable strings that all default to null, so an instance can be built
 * from any subset of values with the rest left unset; instances sit under
 * PosDataPosTypeData.posagent.
 */
package net.landevan.pos.data

/**
 * Flag-like values such as DebugMode and UseRollbar stay strings rather than booleans, and kitchen
 * printers are three fixed name/type pairs rather than a list.
 */
data class PosDataPosTypeAgent(
        val EFTMode: String? = null,
        val HostUrl: String? = null,
        val DebugMode: String? = null,
        val Environment: String? = null,
        val PrinterName: String? = null,
        val PrinterType: String? = null,
        val UpdateChannel: String? = null,
        val CustomerDisplayType: String? = null,
        val CustomerDisplayName: String? = null,
        val ReceiptDelivery: String? = null,
        val BackupUrl: String? = null,
        val UpdateUrl: String? = null,
        val UseRollbar: String? = null,
        val CustomerDisplay: String? = null,
        val KitchenPrinterName: String? = null,
        val KitchenPrinterType: String? = null,
        val KitchenPrinterName2: String? = null,
        val KitchenPrinterType2: String? = null,
        val KitchenPrinterName3: String? = null,
        val KitchenPrinterType3: String? = null,
)
