/*
 * Holds the POS agent settings read from JSON, each a nullable string declared with a null
 * default. Gson fills each property from the JSON key of the same name, or from the name given in
 * @SerializedName. That keeps the printer, customer display and kitchen printer keys PascalCase in
 * the JSON while their Kotlin properties are camelCase. An instance sits as posagent inside
 * PosDataPosTypeData, whose toString embeds this class's text.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class PosDataPosTypeAgent(
    val EFTMode : String? = null,
    val HostUrl : String? = null,
    val DebugMode : String? = null,
    val Environment : String? = null,
    @SerializedName("PrinterName") val printerName: String? = null,
    @SerializedName("PrinterType") val printerType: String? = null,
    val UpdateChannel : String? = null,
    @SerializedName("CustomerDisplayType") val customerDisplayType: String? = null,
    @SerializedName("CustomerDisplayName") val customerDisplayName: String? = null,
    val ScaleType: String? = null,
    val ScalePort: String? = null,
    val BettingType: String? = null,
    val BettingPort: String? = null,
    val ReceiptDelivery: String? = null,
    val BackupUrl: String? = null,
    val UpdateUrl: String? = null,
    val UseRollbar: String? = null,
    val CustomerDisplay: String? = null,
    @SerializedName("KitchenPrinterName") val kitchenPrinterName: String? =  null,
    @SerializedName("KitchenPrinterType") val kitchenPrinterType: String? = null,
    @SerializedName("KitchenPrinterName2") val kitchenPrinterName2: String? =  null,
    @SerializedName("KitchenPrinterType2") val kitchenPrinterType2: String? = null,
    @SerializedName("KitchenPrinterName3") val kitchenPrinterName3: String? =  null,
    @SerializedName("KitchenPrinterType3") val kitchenPrinterType3: String? = null,
) {
    /**
     * Replaces the generated data class text. Labels follow the JSON key names rather than the
     * property names, so printerName is shown as PrinterName=.
     */
    override fun toString(): String {
        // ScaleType, ScalePort, BettingType and BettingPort are left out of this text, though
        // equals and hashCode still compare them.
        return "PosDataPosTypeAgent(EFTMode=$EFTMode, HostUrl=$HostUrl, DebugMode=$DebugMode, Environment=$Environment, " +
                "PrinterName=$printerName, PrinterType=$printerType, UpdateChannel=$UpdateChannel, " +
                "CustomerDisplayType=$customerDisplayType, CustomerDisplayName=$customerDisplayName, " +
                "ReceiptDelivery=$ReceiptDelivery, BackupUrl=$BackupUrl, UpdateUrl=$UpdateUrl, " +
                "UseRollbar=$UseRollbar, CustomerDisplay=$CustomerDisplay, KitchenPrinterName=$kitchenPrinterName, " +
                "KitchenPrinterType=$kitchenPrinterType, KitchenPrinterName2=$kitchenPrinterName2,"+
                " KitchenPrinterType2=$kitchenPrinterType2, KitchenPrinterName3=$kitchenPrinterName3, "+
                "KitchenPrinterType3=$kitchenPrinterType3)"
    }
}
