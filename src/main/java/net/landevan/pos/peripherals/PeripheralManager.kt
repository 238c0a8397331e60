/*
 * A process-wide singleton that owns the point-of-sale peripherals: the payment terminal, up to
 * four printers, the customer display, network-state tracking, sensors, the NFC reader and
 * location. start and stop record whether the app has handed over its state, while resume and
 * suspend open and close the devices. resume does the work only after start, and start calls
 * resume itself if resume ran first. configure applies changed settings by running suspend then
 * resume. Print calls pick a printer name by PrintingDestination and look it up in printerList,
 * falling back from kitchen printers toward the main printer.
 */
package net.landevan.pos.peripherals

import android.os.RemoteException
import java.io.ByteArrayOutputStream
import java.util.HashMap
import kotlin.concurrent.thread
import net.landevan.pos.IState
import net.landevan.pos.WebCustomerDisplay
import net.landevan.pos.data.ICustomerDisplay
import net.landevan.pos.eft.EftFactory
import net.landevan.pos.eft.PaymentApi
import net.landevan.pos.platform.Location
import timber.log.Timber

object PeripheralManager {
    private var customerDisplay: ICustomerDisplay? = null
    private var appState: IState? = null
    private var paymentApi: PaymentApi? = null
    private var printer: String? = null
    private var kitchen1: String? = null
    private var kitchen2: String? = null
    private var kitchen3: String? = null
    /**
     * Keyed by printer name, so destinations that share a name share one Printer, because
     * addPrinter skips names already present.
     */
    private val printerList = HashMap<String, Printer>()
    /**
     * Set by start and stop; isRunning is set by resume and suspend even when no device was
     * opened.
     */
    private var isStarted: Boolean = false
    private var isRunning = false
    private var networkState = NetworkState()
    var sensors = Sensors()

    /**
     * Once appState is stored, resume is called again if it had already run while not started.
     */
    fun start(bgState: IState) {
        Timber.d("** start")
        appState = bgState
        isStarted = true
        if (isRunning)
            resume()
    }

    /**
     * Closes the devices before clearing isStarted; suspend checks only isRunning.
     */
    fun stop() {
        Timber.d("** stop")
        if (isRunning)
            suspend()
        isStarted = false
    }

    /**
     * isRunning becomes true even when not started, so a later start performs the open. The !! on
     * appState holds because isStarted is only set after start stores the state.
     */
    fun resume() {
        Timber.d("** resume")
        if (isStarted) {
            synchronized(this) {
                StartEft()
                StartPrinters()
                StartCustomerDisplay()
                Timber.i("*** sensors()")

                appState?.let { networkState.start(it) }
                sensors.start()

                AcsNfc.Start(appState!!)
                Location.getLocation(appState!!)
            }
        }
        isRunning = true
    }

    fun suspend() {
        Timber.d("** suspend")
        if (isRunning) {
            synchronized(this) {
                StopEft()
                StopPrinters()
                StopCustomerDisplay()
                appState?.let { networkState.stop(it) }
                sensors.stop()

                AcsNfc.Stop()
            }
        }
        isRunning = false
    }

    /**
     * Runs only when both flags are set; otherwise the next resume reads the settings anyway.
     */
    fun configure() {
        Timber.d("** configure")
        if (isStarted && isRunning) {
            suspend()
            resume()
        }
    }

    /**
     * Creates the payment API only when posId is set and none exists yet. Its start runs on a
     * separate thread, so this try does not catch errors from start. A failure in create is logged
     * and leaves paymentApi null.
     */
    private fun StartEft() {
        try {
            appState?.settings?.posId?.let {
                if (paymentApi == null) {
                    Timber.d("starting EFT: ${appState?.settings?.eftMode}, ${appState?.settings?.eftData}")
                    paymentApi = EftFactory.create(
                        appState!!,
                        appState!!.settings!!.eftMode!!,
                        appState!!.settings!!.eftData
                    )
                    thread(name = "mando-EFTStarter") {
                        paymentApi?.start()
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "payment not started")
        }
    }

    private fun StopEft() {
        Timber.d("Stopping EFT")
        // Setting the API to null lets the next StartEft create a new one.
        paymentApi?.stop()
        paymentApi = null
    }

    /**
     * Each name is stored before its addPrinter call, and a null name makes !! throw, which skips
     * the rest. For example, with printerName "A" and kitchenPrinterName null, printer is "A",
     * kitchen1 stays null, and kitchen2 and kitchen3 keep the null set by StopPrinters, so every
     * kitchen destination falls back to "A".
     */
    private fun StartPrinters() {
        appState?.settings?.posId?.let {
            try {
                printer = appState?.settings?.printerName
                addPrinter(appState?.settings!!.printerName!!, appState!!.settings!!.printerType!!)
                kitchen1 = appState!!.settings!!.kitchenPrinterName
                addPrinter(appState!!.settings!!.kitchenPrinterName!!, appState!!.settings!!.kitchenPrinterType!!)
                kitchen2 = appState!!.settings!!.kitchenPrinterName2
                addPrinter(appState!!.settings!!.kitchenPrinterName2!!, appState!!.settings!!.kitchenPrinterType2!!)
                kitchen3 = appState!!.settings!!.kitchenPrinterName3
                addPrinter(appState!!.settings!!.kitchenPrinterName3!!, appState!!.settings!!.kitchenPrinterType3!!)
            } catch (e: Exception) {
                Timber.e(e, "printer not started")
            }
        }
    }

    private fun StopPrinters() {
        Timber.d("Stopping printers")
        // Stops each printer, then clears the list and the names so the next StartPrinters creates
        // new instances and names.
        printerList.forEach { (_, u) ->
            u.stop()
        }
        printerList.clear()
        printer = null; kitchen1 = null; kitchen2 = null; kitchen3 = null
    }

    /**
     * An empty name adds nothing. The entry is stored before start, so a Printer whose start
     * throws stays in the list and the exception reaches StartPrinters.
     */
    @Throws(Exception::class)
    private fun addPrinter(name: String, type: String) {
        if (name == "")
            return
        if (printerList.containsKey(name))
            return
        val printer = Printer(appState!!, name, type)
        printerList[name] = printer
        printer.start()
    }

    /**
     * A TEXT display is created only if none exists. A WEB display replaces the current one on
     * every call and is started on the UI thread, which never happens when appState has no
     * activity.
     */
    private fun StartCustomerDisplay() {
        try {
            if (appState?.settings?.customerDisplayType == "TEXT") {
                if (customerDisplay == null) {
                    // Load display from Settings
                    customerDisplay = TextCustomerDisplay(appState!!.settings!!.customerDisplayName!!)
                    customerDisplay!!.start()
                }
            }
            if (appState?.settings?.customerDisplayType == "WEB" && WebCustomerDisplay.isAvailable()) {
                customerDisplay = WebCustomerDisplay(appState!!)
                appState?.activity?.runOnUiThread {
                    customerDisplay?.start()
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "customerdisplay not started")
        }
    }

    private fun StopCustomerDisplay() {
        Timber.d("Stopping customerdisplay")
        customerDisplay?.stop()
        customerDisplay = null
    }

    fun getNetworkState(): Boolean {
        return networkState.currentState
    }

    fun getPayment(name: String): PaymentApi? {
        return paymentApi
    }

    fun getCustomerDisplay(): ICustomerDisplay? {
        return customerDisplay
    }

    // An unconfigured kitchen printer falls back to the next lower destination.
    @Throws(Exception::class)
    fun printString(destination: PrintingDestination, string: String, drawer: Boolean) {
        var d = destination
        if (d == PrintingDestination.KITCHEN3) {
            if (kitchen3 != null) {
                printerList[kitchen3]?.printString(string, drawer)
                return
            }
            d = PrintingDestination.KITCHEN2
        }
        if (d == PrintingDestination.KITCHEN2) {
            if (kitchen2 != null) {
                printerList[kitchen2]?.printString(string, drawer)
                return
            }
            d = PrintingDestination.KITCHEN1
        }
        if (d == PrintingDestination.KITCHEN1) {
            if (kitchen1 != null) {
                printerList[kitchen1]?.printString(string, drawer)
                return
            }
            d = PrintingDestination.PRINTER
        }
        if (d == PrintingDestination.PRINTER && printer != null)
            printerList[printer]?.printString(string, drawer)
    }

    /**
     * Only PRINTER can open the drawer. Every other destination, or a missing main printer,
     * returns false.
     */
    fun drawerControl(destination: PrintingDestination): Boolean {
        if (destination == PrintingDestination.PRINTER) {
            if (printer != null) {
                return printerList[printer]?.drawerControl() ?: false
            }
        }
        return false
    }

    @Throws(RemoteException::class, InterruptedException::class)
    fun printRaw(destination: PrintingDestination, string: ByteArrayOutputStream) {
        var d = destination
        if (d == PrintingDestination.KITCHEN3) {
            if (kitchen3 != null) {
                printerList[kitchen3]?.printRaw(string)
                return
            }
            d = PrintingDestination.KITCHEN2
        }
        if (d == PrintingDestination.KITCHEN2) {
            if (kitchen2 != null) {
                printerList[kitchen2]?.printRaw(string)
                return
            }
            d = PrintingDestination.KITCHEN1
        }
        if (d == PrintingDestination.KITCHEN1) {
            if (kitchen1 != null) {
                printerList[kitchen1]?.printRaw(string)
                return
            }
            d = PrintingDestination.PRINTER
        }
        if (d == PrintingDestination.PRINTER && printer != null) {
            printerList[printer]?.printRaw(string)
        }
    }

    /**
     * Reports on the main printer only. The map is empty when there is no main printer or its
     * device state is unavailable.
     */
    fun printerStatus(): HashMap<String, Any> {
        printer?.let { printerName ->
            printerList[printerName]?.device?.state?.let { state ->
                return hashMapOf(
                    "drawer" to state.drawer,
                    "cover" to state.cover,
                    "feed" to state.feed,
                    "online" to state.online,
                    "paperAbsent" to state.paperAbsent,
                    "paperEnd" to state.paperEnd
                )
            }
        }
        return hashMapOf()
    }

    enum class PrintingDestination {
        PRINTER,
        KITCHEN1,
        KITCHEN2,
        KITCHEN3
    }
}
