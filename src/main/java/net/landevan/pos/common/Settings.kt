/*
 * Holds the POS configuration as plain mutable fields behind ISettings. configure fills them from
 * a PosData tree, mostly from the posagent section of the POS type, and reset puts them back to
 * their empty defaults. The companion reads the newest stored PRICING JSON straight from the
 * database. Nothing is persisted here; callers read the fields after configure has run.
 */
package net.landevan.pos.common

import net.landevan.pos.common.data.PosData
import net.landevan.pos.common.interfaces.IPosDatabase
import net.landevan.pos.common.interfaces.ISettings

import timber.log.Timber

class Settings : ISettings {
    override var posId: String? = null
    override var posData: PosData = PosData()
    override var posName: String? = null
    override var posCompany: String? = null
    override var printerName: String? = null
    override var printerType: String? = null
    override var kitchenPrinterName: String? = null
    override var kitchenPrinterType: String? = null
    override var kitchenPrinterName2: String? = null
    override var kitchenPrinterType2: String? = null
    override var kitchenPrinterName3: String? = null
    override var kitchenPrinterType3: String? = null
    override var customerDisplayType: String? = null
    override var customerDisplayName: String? = null
    override var eftData: String? = null
    override var eftMode: String? = null
    override var testDevice: Boolean = false
    override var hostUrl: String? = null
    override var posNetwork: Boolean = false
    override var scaleType: String? = null
    override var scalePort: String? = null
    override var bettingType: String? = null
    override var bettingPort: String? = null
    // The hub link's addresses; Configuration.initConfiguration sets them from the prefs.
    var hub2PrimaryAddr: String? = null
    var hub2BackupAddr: String? = null

    companion object {
        /** The stored PRICING parameters (the POS configuration JSON), or null before activation. */
        fun pricingAsString(db: IPosDatabase): String? {
            // Takes only the newest PRICING row, by Time.
            val list = db.queryWithResultList("select Json from Parameters where Type='PRICING' order by Time desc limit 1")
            // Gives null when the query returns null or no rows, or the row has no Json; a
            // non-String Json value makes the cast throw.
            return list?.firstOrNull()?.get("Json") as String?
        }
    }

    /** Back to an unconfigured POS. */
    override fun reset() {
        // hub2PrimaryAddr and hub2BackupAddr are not cleared here, and posData gets a fresh empty
        // PosData rather than null.
        posId = null; posData = PosData(); posName = null; posCompany = null
        printerName = null; printerType = null; kitchenPrinterName = null; kitchenPrinterType = null
        kitchenPrinterName2 = null; kitchenPrinterType2 = null; kitchenPrinterName3 = null; kitchenPrinterType3 = null
        customerDisplayType = null; customerDisplayName = null; eftData = null; eftMode = null
        testDevice = false; hostUrl = null; posNetwork = false
        scaleType = null; scalePort = null; bettingType = null; bettingPort = null
    }

    override fun configure(posData: PosData) {
        // The whole tree is kept as well; fields absent from it become null below, replacing
        // earlier values.
        this.posData = posData
        posId = posData.pos?.id
        Timber.d("posId $posId")
        posName = posData.pos?.name

        Timber.d("PosName $posName")
        posCompany = posData.pos?.company_name

        // Throws if pos, its data or test_device is missing; once it passes, the compiler treats
        // pos and data as non-null, which is why later lines use plain dots on them.
        testDevice = posData.pos?.data?.test_device!!
        Timber.d("TestDevice $testDevice")
        eftMode = posData.pos.postype?.data?.posagent?.EFTMode
        Timber.d("EftMode $eftMode")
        eftData = posData.pos.data.eft
        Timber.d("EftData $eftData")

        // A fixed address, not taken from posData.
        hostUrl = "https://dev.backend.example"
        Timber.d("HostUrl $hostUrl")

        printerName = posData.pos.postype?.data?.posagent?.printerName
        Timber.d("printerName $printerName")
        printerType = posData.pos.postype?.data?.posagent?.printerType
        // A missing pos_network counts as false.
        posNetwork = posData.pos.data.pos_network ?: false
        // The three kitchen printer pairs, the customer display, the scale and the betting device
        // all come from the same posagent section; each is null when postype, its data or posagent
        // is missing.
        kitchenPrinterName = posData.pos.postype?.data?.posagent?.kitchenPrinterName
        kitchenPrinterType = posData.pos.postype?.data?.posagent?.kitchenPrinterType
        kitchenPrinterName2 = posData.pos.postype?.data?.posagent?.kitchenPrinterName2
        kitchenPrinterType2 = posData.pos.postype?.data?.posagent?.kitchenPrinterType2
        kitchenPrinterName3 = posData.pos.postype?.data?.posagent?.kitchenPrinterName3
        kitchenPrinterType3 = posData.pos.postype?.data?.posagent?.kitchenPrinterType3
        customerDisplayType = posData.pos.postype?.data?.posagent?.customerDisplayType
        customerDisplayName = posData.pos.postype?.data?.posagent?.customerDisplayName
        scaleType = posData.pos.postype?.data?.posagent?.ScaleType
        scalePort = posData.pos.postype?.data?.posagent?.ScalePort
        bettingType = posData.pos.postype?.data?.posagent?.BettingType
        bettingPort = posData.pos.postype?.data?.posagent?.BettingPort
    }
}
