package net.landevan.pos.common.data

/**
 * Every value is a nullable string defaulting to null, so an instance can be built from any subset
 * of settings, and flags such as DebugMode stay text.
 */
data class PosDataPosTypeAgent(
    val EFTMode : String? = null,
    val HostUrl : String? = null,
    val DebugMode : String? = null,
    val Environment : String? = null,
    val PrinterName : String? = null,
    val PrinterType: String? = null,
    val UpdateChannel : String? = null,
    val CustomerDisplayType: String? = null,
    val CustomerDisplayName: String? = null,
    val ScaleType: String? = null,
    val ScalePort: String? = null,
    val BettingType: String? = null,
    val BettingPort: String? = null,
    val ReceiptDelivery: String? = null,
    val BackupUrl: String? = null,
    val UpdateUrl: String? = null,
    val UseRollbar: String? = null,
    val CustomerDisplay: String? = null,
    val KitchenPrinterName: String? =  null,
    val KitchenPrinterType: String? = null,
    val KitchenPrinterName2: String? =  null,
    val KitchenPrinterType2: String? = null,
    val KitchenPrinterName3: String? =  null,
    val KitchenPrinterType3: String? = null,
) {
    /**
     * ScaleType, ScalePort, BettingType and BettingPort never appear in this text, though the
     * generated equals and hashCode still compare them.
     */
    override fun toString(): String {
        return "PosDataPosTypeAgent(EFTMode=$EFTMode, HostUrl=$HostUrl, DebugMode=$DebugMode, Environment=$Environment, " +
                "PrinterName=$PrinterName, PrinterType=$PrinterType, UpdateChannel=$UpdateChannel, " +
                "CustomerDisplayType=$CustomerDisplayType, CustomerDisplayName=$CustomerDisplayName, " +
                "ReceiptDelivery=$ReceiptDelivery, BackupUrl=$BackupUrl, UpdateUrl=$UpdateUrl, " +
                "UseRollbar=$UseRollbar, CustomerDisplay=$CustomerDisplay, KitchenPrinterName=$KitchenPrinterName, " +
                "KitchenPrinterType=$KitchenPrinterType, KitchenPrinterName2=$KitchenPrinterName2,"+
                " KitchenPrinterType2=$KitchenPrinterType2, KitchenPrinterName3=$KitchenPrinterName3, "+
                "KitchenPrinterType3=$KitchenPrinterType3)"
    }
}
