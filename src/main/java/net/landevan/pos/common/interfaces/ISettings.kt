/*
 * Declares mutable settings held as nullable strings: host, POS identity, four printer name/type
 * pairs, payment, scale, betting and display entries, plus two Boolean flags.
 */
package net.landevan.pos.common.interfaces

import net.landevan.pos.common.data.PosData

interface ISettings {
    var hostUrl: String?
    var posId: String?
    var posName: String?
    var posCompany: String?
    var testDevice: Boolean
    var printerName: String?
    var printerType: String?
    var kitchenPrinterName: String?
    var kitchenPrinterType: String?
    var kitchenPrinterName2: String?
    var kitchenPrinterType2: String?
    var kitchenPrinterName3: String?
    var kitchenPrinterType3: String?
    var eftMode: String?
    var eftData: String?
    var scaleType: String?
    var scalePort: String?
    var bettingType: String?
    var bettingPort: String?
    var customerDisplayType: String?
    var customerDisplayName: String?
    var posNetwork: Boolean

    /**
     * Unlike the string fields, posData is non-null, so its getter must yield a PosData.
     */
    var posData: PosData
    fun reset()
    fun configure(posData: PosData)
}
