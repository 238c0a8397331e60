/*
 * Holds a POS agent's settings as one Gson-mapped record: payment-terminal (EFT) options, host,
 * backup and update URLs, a main printer plus three kitchen printers each paired with a printer
 * type, the customer display, cloud login data and an API key. Each property carries
 * @SerializedName, so Gson reads and writes the JSON key shown rather than the Kotlin property
 * name.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is a var, so a parsed instance can be changed in place. Only printerName and
 * printerType are declared non-null; the others may be absent. As a data class, two instances are
 * equal only when all 29 properties match. Kitchen printer names and types pair by suffix, so
 * kitchenPrinterName2 goes with kitchenPrinterType2.
 */
data class IPostypePosagent(
    @SerializedName("EFTMode") var eFTMode: TEftMode?,
    @SerializedName("EFTData") var eFTData: String?,
    @SerializedName("EFTIdle") var eFTIdle: String?,
    @SerializedName("EFTDebug") var eFTDebug: Boolean?,
    @SerializedName("EFTType") var eFTType: String?,
    @SerializedName("HostUrl") var hostUrl: String?,
    @SerializedName("DebugMode") var debugMode: Boolean?,
    @SerializedName("Environment") var environment: String?,
    @SerializedName("PrinterName") var printerName: String,
    @SerializedName("PrinterType") var printerType: TPrinterControl,
    @SerializedName("UpdateChannel") var updateChannel: String?,
    @SerializedName("CustomerDisplayType") var customerDisplayType: TCustomerdisplayType?,
    @SerializedName("CustomerDisplayName") var customerDisplayName: String?,
    @SerializedName("ReceiptDelivery") var receiptDelivery: String?,
    @SerializedName("BackupUrl") var backupUrl: String?,
    @SerializedName("UpdateUrl") var updateUrl: String?,
    @SerializedName("UseRollbar") var useRollbar: Boolean?,
    @SerializedName("CustomerDisplay") var customerDisplay: String?,
    @SerializedName("KitchenPrinterName") var kitchenPrinterName: String?,
    @SerializedName("KitchenPrinterType") var kitchenPrinterType: TPrinterControl?,
    @SerializedName("KitchenPrinterName2") var kitchenPrinterName2: String?,
    @SerializedName("KitchenPrinterType2") var kitchenPrinterType2: TPrinterControl?,
    @SerializedName("KitchenPrinterName3") var kitchenPrinterName3: String?,
    @SerializedName("KitchenPrinterType3") var kitchenPrinterType3: TPrinterControl?,
    @SerializedName("stemmi_tag") var stemmiTag: String?,
    @SerializedName("CloudUser") var cloudUser: String?,
    @SerializedName("CloudPassword") var cloudPassword: String?,
    @SerializedName("CloudID") var cloudID: String?,
    @SerializedName("ApiKey") var apiKey: String?
)
