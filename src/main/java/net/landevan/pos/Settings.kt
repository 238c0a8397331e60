package net.landevan.pos

import net.landevan.pos.data.PosData

import timber.log.Timber

class Settings {
    var posId: String? = null
    var posData: PosData? = null
    var posName: String? = null
    var posCompany: String? = null
    var printerName: String? = null
    var printerType: String? = null
    var kitchenPrinterName: String? = null
    var kitchenPrinterType: String? = null
    var kitchenPrinterName2: String? = null
    var kitchenPrinterType2: String? = null
    var kitchenPrinterName3: String? = null
    var kitchenPrinterType3: String? = null
    var customerDisplayType: String? = null
    var customerDisplayName: String? = null
    var eftData: String? = null
    var eftMode: String? = null
    var testDevice: Boolean = false
    var hostUrl: String? = null
    var posNetwork: Boolean = false

    /**
     * Copies device settings from posData. Fields missing from posData become null, and posNetwork
     * falls back to false.
     */
    fun configure(posData: PosData) {
        this.posData = posData
        posId = posData.pos?.id
        Timber.d("posId $posId")
        posName = posData.pos?.name

        Timber.d("PosName $posName")
        posCompany = posData.pos?.company_name

        // Throws NullPointerException when pos, pos.data or test_device is null. After this line
        // pos and pos.data are smart-cast to non-null, which is why the following lines drop the
        // safe calls. Keep this line ahead of them.
        testDevice = posData.pos?.data?.test_device!!
        Timber.d("TestDevice $testDevice")
        eftMode = posData.pos.postype?.data?.posagent?.EFTMode
        Timber.d("EftMode $eftMode")
        eftData = posData.pos.data.eft
        Timber.d("EftData $eftData")

        // Always set to this fixed host, whatever posData contains.
        hostUrl = "https://dev.backend.example"
        Timber.d("HostUrl $hostUrl")

        printerName = posData.pos.postype?.data?.posagent?.printerName
        Timber.d("printerName $printerName")
        printerType = posData.pos.postype?.data?.posagent?.printerType
        posNetwork = posData.pos.data.pos_network ?: false
        kitchenPrinterName = posData.pos.postype?.data?.posagent?.kitchenPrinterName
        kitchenPrinterType = posData.pos.postype?.data?.posagent?.kitchenPrinterType
        kitchenPrinterName2 = posData.pos.postype?.data?.posagent?.kitchenPrinterName2
        kitchenPrinterType2 = posData.pos.postype?.data?.posagent?.kitchenPrinterType2
        kitchenPrinterName3 = posData.pos.postype?.data?.posagent?.kitchenPrinterName3
        kitchenPrinterType3 = posData.pos.postype?.data?.posagent?.kitchenPrinterType3
        customerDisplayType = posData.pos.postype?.data?.posagent?.customerDisplayType
        customerDisplayName = posData.pos.postype?.data?.posagent?.customerDisplayName
    }
}
