/*
 * Singleton that owns the point-of-sale peripherals: the EFT payment API, printers keyed by name,
 * a customer display, the scale and betting devices, a network-state monitor, and custom
 * peripherals declared in the app manifest. start() runs once with the app state. The resume() and
 * suspend() pair then brings the per-session devices up and down, and configure() tears down EFT,
 * printers, scale and betting so the next resume rebuilds them from current settings. printString
 * and printRaw send output to a kitchen printer, falling back toward the main printer when a slot
 * has no name. Only resume, suspend and configure's teardown take the object lock.
 */
package net.landevan.pos.common.peripherals

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.RemoteException
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.concurrent.thread
import net.landevan.pos.common.eft.EftFactory
import net.landevan.pos.common.interfaces.ICustomPeripheral
import net.landevan.pos.common.interfaces.ICustomerDisplay
import net.landevan.pos.common.interfaces.IDeviceCustomerDisplay
import net.landevan.pos.common.interfaces.IPaymentPeripheral
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.utils.FindClass
import timber.log.Timber

object PeripheralManager {
    private var appState: IState? = null
    var customerDisplay: ICustomerDisplay? = null
        private set
    /**
     * Keyed by printer name, so two slots configured with the same name share one Printer. The
     * type from the first registration is the one used.
     */
    private val printerList: HashMap<String,Printer> = HashMap()
    private var paymentApi: IPaymentPeripheral? = null
    private var isStarted = false
    /**
     * This can become true before isStarted when resume() is called early, and start() uses it to
     * replay that resume.
     */
    private var isRunning = false
    private var networkState = NetworkState()
    /**
     * These four slot names are set by startPrinters and cleared by stopPrinters. A null name
     * makes the print methods fall back to the next lower slot.
     */
    private var mainPrinterName: String? = null
    private var kitchen1PrinterName: String? = null
    private var kitchen2PrinterName: String? = null
    private var kitchen3PrinterName: String? = null
    private val customPeripherals = mutableListOf<ICustomPeripheral>()

    /**
     * The print methods fall back in the order KITCHEN3, KITCHEN2, KITCHEN1, PRINTER.
     */
    enum class PrintingDestination {
        PRINTER,
        KITCHEN1,
        KITCHEN2,
        KITCHEN3,
    }

    /**
     * If resume() ran before this first start, isRunning is already true, so the deferred resume
     * happens here. appState and isStarted must be set first because resume() checks isStarted, and
     * the custom peripherals found first so that it starts them.
     */
    fun start(bgState: IState) {
        Timber.d("** start")
        if(isStarted) {
            Timber.w("Already started")
            return
        }
        appState = bgState
        isStarted = true
        findCustomPeripherals()
        if(isRunning) {
            resume()
        }
        // A device is started only when its type is set and is not "NONE". This runs after any
        // replayed resume.
        if(appState?.settings?.scaleType != null && appState?.settings?.scaleType != "NONE")
            Scale.start(appState?.settings?.scalePort)
        if(appState?.settings?.bettingType != null && appState?.settings?.bettingType != "NONE")
            Betting.start(appState?.settings?.bettingPort)
    }

    /**
     * Scale and betting are always stopped here. EFT and printers are left alone, so a later
     * resume finds them present and does not recreate them.
     */
    fun stop() {
        Timber.d( "** stop")
        Scale.stop()
        Betting.stop()
        if(isRunning)
            suspend()
        isStarted = false
    }

    /**
     * EFT and printers are created only when absent, so repeated resumes keep them. The customer
     * display and custom peripherals are started on every resume because suspend stops them.
     */
    fun resume() {
        if(isStarted) {
            Timber.d( "** resume")
            synchronized (this) {
                if (paymentApi == null)
                    startEft()
                if (printerList.isEmpty())
                    startPrinters()
                startCustomerDisplay()
                startCustomPeripherals()
                Timber.i("*** sensors()")
                if (appState != null)
                    networkState.start(appState!!)
            }
        } else {
            Timber.d("** resume: already started")
        }
        isRunning = true
    }

    /**
     * Stops only the customer display, custom peripherals and network monitor. EFT, printers,
     * scale and betting keep running.
     */
    fun suspend() {
        Timber.d( "** suspend")
        if(isRunning) {
            synchronized(this) {
                stopCustomerDisplay()
                stopCustomPeripherals()
                if (appState != null)
                    networkState.stop(appState!!)
            }
        }
        isRunning = false
    }

    /**
     * If the manager is not both started and running, nothing changes, and a later resume keeps
     * the existing EFT and printers because they are still present.
     */
    fun configure() {
        Timber.d( "** configure begin")
        if(isStarted && isRunning) {
            synchronized(this) {
                stopEft()
                stopPrinters()
                Scale.stop()
                Betting.stop()
            }
            // Runs after the teardown so that resume() finds paymentApi null and printerList empty
            // and rebuilds both from current settings.
            suspend()
            if(appState?.settings?.scaleType != null && appState?.settings?.scaleType != "NONE")
                Scale.start(appState?.settings?.scalePort)
            if(appState?.settings?.bettingType != null && appState?.settings?.bettingType != "NONE")
                Betting.start(appState?.settings?.bettingPort)
            resume()
        }
        Timber.d( "** configure done")
    }

    private fun startEft() {
        try {
            // A null posId means the terminal is not set up, so no payment API is created.
            appState?.settings?.posId ?: return
            if(paymentApi == null) {
                Timber.d( "starting EFT: ${appState?.settings?.eftMode}, ${appState?.settings?.eftData}")
                // A null eftMode throws at !!, and the catch below logs it, leaving paymentApi
                // null. Missing eftData is passed as an empty string.
                paymentApi = EftFactory.create(
                    appState!!,
                    appState!!.settings.eftMode!!,
                    appState!!.settings.eftData ?: ""
                )
                // Starting on a background thread keeps resume from waiting on the EFT start while
                // it holds the lock. The field is read inside the thread, so if stopEft has
                // already cleared it, start is skipped.
                thread(name = "mando-EFTStarter") { paymentApi?.start() }
            }
        } catch(e: Exception) {
            Timber.e(e, "payment not started")
        }
    }

    private fun stopEft() {
        Timber.d( "Stopping EFT")
        paymentApi?.stop()
        paymentApi = null
    }

    private fun startPrinters() {
        Timber.d( "Starting printers")
        appState?.settings?.posId ?: return

        // Printers are added in the order main, then kitchen 1 to 3, and the first null name or
        // type throws at !!, which skips the rest. For example, with kitchenPrinterName2 null,
        // main and kitchen1 are added and kitchen2PrinterName is set to null. Output for KITCHEN2
        // and KITCHEN3 then goes to kitchen1.
        try {
            mainPrinterName = appState?.settings?.printerName
            addPrinter(appState!!.settings.printerName!!, appState!!.settings.printerType!!)
            kitchen1PrinterName = appState!!.settings.kitchenPrinterName
            addPrinter(appState!!.settings.kitchenPrinterName!!, appState!!.settings.kitchenPrinterType!!)
            kitchen2PrinterName = appState!!.settings.kitchenPrinterName2
            addPrinter(appState!!.settings.kitchenPrinterName2!!, appState!!.settings.kitchenPrinterType2!!)
            kitchen3PrinterName = appState!!.settings.kitchenPrinterName3
            addPrinter(appState!!.settings.kitchenPrinterName3!!, appState!!.settings.kitchenPrinterType3!!)
        } catch(e: Exception) {
            Timber.e(e, "printer not started")
        }
    }

    private fun stopPrinters() {
        Timber.d( "Stopping printers")
        for(p in printerList)
            p.value.stop()
        printerList.clear()
        // Clearing the names sends print routing to its fallback and makes printerStatus return a
        // default status.
        mainPrinterName = null; kitchen1PrinterName = null; kitchen2PrinterName = null; kitchen3PrinterName = null
    }

    @Throws(Exception::class)
    private fun addPrinter(name: String, type: String) {
        // An empty name is skipped, but its slot name is still stored as "", so output for that
        // slot finds no printer and does not fall back. The Printer is put in the map before
        // start(), so it stays registered if start() throws.
        if(name!="" && !printerList.containsKey(name)) {
            val p = Printer(appState!!, name, type)
            printerList[name] = p
            p.start()
            Timber.d("Added printer $name, $type")
        }
    }

    private fun startCustomerDisplay() {
        try {
            if(appState?.settings?.customerDisplayType != null) {
                // A TEXT display is created only when none exists, and its name defaults to an
                // empty string.
                if (appState?.settings?.customerDisplayType == "TEXT" && customerDisplay == null)
                    customerDisplay = TextCustomerDisplay(appState?.settings?.customerDisplayName ?: "").also {
                        it.start()
                    }
                if (appState?.settings?.customerDisplayType == "WEB" ||
                    appState?.settings?.customerDisplayType == "WEB2"
                ) {
                    // For WEB and WEB2, an implementation of IDeviceCustomerDisplay is looked up
                    // through FindClass and built with its IState constructor. A new instance is
                    // made on every resume.
                    var deviceClass = appState?.context?.let {
                        FindClass.findSubClass(it, IDeviceCustomerDisplay::class.java)
                    }
                    if (deviceClass != null) {
                        val o = deviceClass.getDeclaredConstructor(IState::class.java).newInstance(appState)
                        customerDisplay = o as ICustomerDisplay?
                        if (customerDisplay != null)
                            // The display is started on the UI thread. If there is no activity, it
                            // is assigned but never started.
                            appState?.activity?.runOnUiThread {
                                customerDisplay?.start()
                            }
                    }
                }
            }
        } catch(e: Exception) {
            Timber.e(e, "customerdisplay not started")
        }
    }

    private fun stopCustomerDisplay() {
        Timber.d( "Stopping customerdisplay")
        customerDisplay?.stop()
        customerDisplay = null
    }

    fun getNetworkState(): Boolean {
        return networkState.currentState
    }

    /**
     * The name is not used. Every call returns the single EFT instance, which is null until
     * startEft succeeds and again after configure's teardown.
     */
    fun getPayment(name: String): IPaymentPeripheral? {
        return paymentApi
    }

    @Throws(RemoteException::class, IOException::class, InterruptedException::class)
    fun printString(destination: PrintingDestination, string: String, drawer: Boolean) {
        // Each step runs only when the step above had no slot name. For example, KITCHEN3 with
        // kitchen3 unset and kitchen2 set prints once, on kitchen2. A set name with no map entry
        // prints nothing.
        var dest = destination
        if (dest == PrintingDestination.KITCHEN3) {
            if(kitchen3PrinterName != null)
                printerList[kitchen3PrinterName]?.printString(string, drawer)
            else
                dest = PrintingDestination.KITCHEN2
        }
        if (dest == PrintingDestination.KITCHEN2) {
            if(kitchen2PrinterName != null)
                printerList[kitchen2PrinterName]?.printString(string, drawer)
            else
                dest = PrintingDestination.KITCHEN1
        }
        if (dest == PrintingDestination.KITCHEN1) {
            if(kitchen1PrinterName != null)
                printerList[kitchen1PrinterName]?.printString(string, drawer)
            else
                dest = PrintingDestination.PRINTER
        }
        if (dest == PrintingDestination.PRINTER) {
            if(mainPrinterName != null)
                printerList[mainPrinterName]?.printString(string, drawer)
            else
                Timber.w( "No printer found")
        }
    }

    /**
     * Only the main printer can open the drawer. Kitchen destinations, or a missing main printer,
     * return false.
     */
    fun drawerControl(destination: PrintingDestination) : Boolean {
        if (destination == PrintingDestination.PRINTER) {
            val printer = printerList[mainPrinterName]
            if(printer?.drawerControl() == true)
                return true
        }
        return false
    }

    @Throws(RemoteException::class, InterruptedException::class)
    fun printRaw(destination: PrintingDestination, string: ByteArrayOutputStream) {
        // This uses the same fallback chain as printString, but logs nothing when no main printer
        // is named.
        var dest = destination
        if (dest == PrintingDestination.KITCHEN3) {
            if(kitchen3PrinterName != null)
                printerList[kitchen3PrinterName]?.printRaw(string)
            else
                dest = PrintingDestination.KITCHEN2
        }
        if (dest == PrintingDestination.KITCHEN2) {
            if(kitchen2PrinterName != null)
                printerList[kitchen2PrinterName]?.printRaw(string)
            else
                dest = PrintingDestination.KITCHEN1
        }
        if (dest == PrintingDestination.KITCHEN1) {
            if(kitchen1PrinterName != null)
                printerList[kitchen1PrinterName]?.printRaw(string)
            else
                dest = PrintingDestination.PRINTER
        }
        if (dest == PrintingDestination.PRINTER) {
            if(mainPrinterName != null)
                printerList[mainPrinterName]?.printRaw(string)
        }
    }

    /**
     * Copies the main printer's reported state. A default PrinterStatus is returned when there is
     * no main printer or it reports no state.
     */
    fun printerStatus() : PrinterStatus {
        if(mainPrinterName != null) {
            val ps = printerList[mainPrinterName]?.device?.getState()
            if(ps != null)
                return PrinterStatus().apply {
                    drawer =  ps.drawer
                    cover = ps.cover
                    feed = ps.feed
                    online = ps.online
                    paperAbsent = ps.paperAbsent
                    paperEnd = ps.paperEnd
                }
        }
        return PrinterStatus()
    }

    private fun findCustomPeripherals() {
        // Every meta-data key with this prefix must map to a fully qualified class name. That
        // class needs a constructor taking IState. Each start() replaces customPeripherals with the
        // instances it finds.
        customPeripherals.clear()
        val ai = appState!!.context!!.packageManager.getApplicationInfo(appState!!.context!!.packageName, PackageManager.GET_META_DATA )
        val bundle: Bundle = ai.metaData
        for (key: String in bundle.keySet()) {
            if (key.startsWith("net.landevan.pos.peripherals.custom.")) {
                // The class is resolved through the app's own class loader, using the meta-data
                // value as its name.
                val clazz = appState!!.context!!.classLoader.loadClass(bundle.getString(key))
                Timber.i( "found eft class: $clazz")
                var item = clazz.getDeclaredConstructor(IState::class.java).newInstance(appState) as ICustomPeripheral?
                if (item != null) {
                    Timber.d( "Adding custom peripheral ${clazz.name}")
                    customPeripherals += item
                }
            }
        }
    }

    private fun startCustomPeripherals() {
        // Called on every resume, while suspend calls stop, so an implementation may see repeated
        // start/stop cycles.
        for(it in customPeripherals)
            it.start()
    }

    /**
     * Public, and also called by suspend() under the object lock.
     */
    fun stopCustomPeripherals() {
        for(it in customPeripherals)
            it.stop()
    }

 }
