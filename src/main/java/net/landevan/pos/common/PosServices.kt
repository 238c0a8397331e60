/*
 * Bridges the POS front end to the local database, the peripherals and the POS network. Handler
 * methods take an HWMessage and answer through an IPosResponder with PosEvent objects, while the
 * String-returning methods serve the same data, and some admin actions, as JSON. Saving a
 * transaction writes the receipt and its sales breakdown, runs day and cashier side effects,
 * publishes table state, prints, and transmits in the background. Three pieces of state are shared
 * across calls: currentPayment, which eft() sets before the payment callbacks read it; conn, which
 * jsonAbort disconnects; and a flag that keeps posClear from running twice at once.
 */
package net.landevan.pos.common

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.TrafficStats
import android.os.Environment
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.text.Charsets
import net.landevan.pos.common.data.DbOrder
import net.landevan.pos.common.data.DbTable
import net.landevan.pos.common.data.EftResponse
import net.landevan.pos.common.data.EftStatus
import net.landevan.pos.common.data.HWMessage
import net.landevan.pos.common.data.IBusinessDay
import net.landevan.pos.common.data.IPosReport
import net.landevan.pos.common.data.IPosResponder
import net.landevan.pos.common.data.OnPaymentEvent
import net.landevan.pos.common.data.PaymentData
import net.landevan.pos.common.data.PaymentPhase
import net.landevan.pos.common.data.PosDataPosImage
import net.landevan.pos.common.data.PosEvent
import net.landevan.pos.common.data.PosEventHwInfo
import net.landevan.pos.common.data.PosEventName
import net.landevan.pos.common.data.PosEventNotification
import net.landevan.pos.common.data.PosEventReport
import net.landevan.pos.common.interfaces.IPaymentPeripheral
import net.landevan.pos.common.interfaces.IPosServices
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.interfaces.TelemetryResult
import net.landevan.pos.common.interfaces.TerminalStatus
import net.landevan.pos.common.module.Telemetry
import net.landevan.pos.common.module.Update
import net.landevan.pos.common.peripherals.Betting
import net.landevan.pos.common.peripherals.PeripheralManager
import net.landevan.pos.common.peripherals.Scale
import net.landevan.pos.common.peripherals.encoding.EscPos
import net.landevan.pos.common.platform.DialogBuilder
import net.landevan.pos.common.utils.CounterUtils
import net.landevan.pos.common.utils.DatabaseUtils
import net.landevan.pos.common.utils.RetryableDialogException
import timber.log.Timber

/**
 * Acts as the payment listener for normal card payments, passing itself to setListener in eft().
 * Every handler reads configuration, database and network objects through appState, so the
 * network_type and posNetwork settings decide which branches run.
 */
class PosServices(private val appState: IState) : OnPaymentEvent,
    IPosServices {

    companion object {
        /**
         * Scans the receipt's printableList, whose entries are two-element arrays of [type,
         * content], and returns the content of the first entry whose type equals the requested
         * name. For example, [["CUSTOMER","text"]] with data "CUSTOMER" returns "text". When
         * nothing matches, it logs an error and returns "", so the caller goes on to print nothing
         * rather than fail.
         */
        fun getReceiptByName(receipt: JsonObject, data: String): String {
            for (item in receipt.get("printableList").asJsonArray.iterator()) {
                val entry = item.asJsonArray
                val typ = entry.get(0).asString
                if (typ == data) {
                    val content = entry.get(1).asString
                    return content
                }
            }
            Timber.e("Did not find printable $data")
            return ""
        }
    }

    /**
     * One shared Gson instance, used for every toJson and fromJson in this class. The pattern
     * writes and reads dates as ISO timestamps with a zone offset.
     */
    private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssX").create()

    override fun start() {
        Timber.i("PosServices starting")
    }

    /**
     * Returns the payment peripheral that PeripheralManager looks up, or logs and throws when
     * there is none. Callers wrap it in try/catch, and terminalStatus and the Op methods check
     * getPayment first to avoid the throw.
     */
    override fun paymentApi(): IPaymentPeripheral {
        return PeripheralManager.getPayment("") ?: run {
            Timber.e("No payment peripheral")
            throw Exception("No payment peripheral")
        }
    }

    override fun stop() {
        Timber.i("PosServices stopped")
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun customerDisplay(msg: HWMessage, socket: IPosResponder) {
        // A message with no operation reaches the display as "??". If no customer display is
        // configured, the safe call skips the whole step.
        val operation = msg.operation ?: "??"
        PeripheralManager.customerDisplay?.operation(operation, msg)
    }

    override fun printString(printer: String, str: String, drawer: Boolean) {
        try {
            Timber.i("--- PRINT TEXT $printer ---")
            Timber.i(str)
            Timber.i("--- PRINT TEXT $printer ---")

            // Maps the front end's several names for each kitchen printer to a
            // PrintingDestination. Any other name goes to the main PRINTER, so "", "RECEIPT" and
            // unknown names all print there.
            val destination = when (printer) {
                "KITCHEN", "KITCHEN1", "KITCHEN_PRINT1" -> PeripheralManager.PrintingDestination.KITCHEN1
                "KITCHEN2", "KITCHEN_PRINT2" -> PeripheralManager.PrintingDestination.KITCHEN2
                "KITCHEN3", "KITCHEN_PRINT3" -> PeripheralManager.PrintingDestination.KITCHEN3
                else -> PeripheralManager.PrintingDestination.PRINTER
            }
            PeripheralManager.printString(destination, str, drawer)

            // The drawer flag is sent to the printer with the text and, after printing succeeds,
            // also triggers appState.openCashDrawer. A print exception skips the drawer call.
            if (drawer) {
                appState.openCashDrawer()
            }
        } catch (ex: Exception) {
            // Print failures are only logged. Callers such as processPosActions and
            // saveTransaction keep running even when the printer is offline.
            Timber.e(ex, "Cannot print")
        }
    }

    /**
     * Walks the receipt's posActions in order and runs only the action names in the allowed list.
     * openDrawer is held until the next receipt print, so an OPEN_DRAWER before a PRINT_RECEIPT
     * opens the drawer together with that print. data keeps the last printed receipt so that it
     * can be printed again.
     */
    private fun processPosActions(
        msg: HWMessage?,
        receipt: JsonObject,
        actions: Array<String> = arrayOf("OPEN_DRAWER", "PRINT_RECEIPT", "KITCHEN_PRINT")
    ) {
        var openDrawer = false
        var printReceipt = false
        var data = ""
        for (item in receipt.get("posActions").asJsonArray.iterator()) {
            val action = item as JsonObject
            val name = action.get("name").asString
            if (!actions.contains(name)) continue
            if (name == "OPEN_DRAWER") openDrawer = true
            if (name == "PRINT_RECEIPT") {
                // A second PRINT_RECEIPT first asks the cut-paper dialog. Each time the dialog
                // returns false, the previous receipt is printed again, and the loop ends only
                // when the user confirms before the next receipt prints.
                if (printReceipt) {
                    while (!Actions(appState).cutPaperDialog()) {
                        printString("", data, openDrawer)
                    }
                }
                val printable = action.get("data").asString
                data = getReceiptByName(receipt, printable)
                printReceipt = true
                printString("", data, openDrawer)
                // The drawer request is used up by one receipt print, so later receipts in the
                // same list don't open the drawer again.
                openDrawer = false
            }
            // A kitchen print uses the action's data value twice: as the printer name, which picks
            // the destination in printString, and as the printable name. A pending openDrawer is
            // passed along here but isn't cleared.
            if (name == "KITCHEN_PRINT") {
                printString(action.get("data").asString, getReceiptByName(receipt, action.get("data").asString), openDrawer)
            }
        }
        // The drawer is opened on its own only when no receipt was printed in this pass. Otherwise
        // the drawer flag was already handled by printString.
        if (!printReceipt && openDrawer) drawer(msg, null)
    }

    /**
     * Saving runs in this order: parse, optional relay to the main POS, database row, sales
     * breakdown rows, order and screen update, per-type side effects, print actions, info refresh,
     * background transmit, then the sync reply. Any exception in these steps skips the rest and
     * ends in the catch block.
     */
    override fun saveTransaction(msg: HWMessage, socket: IPosResponder?, sync: Boolean) {
        try {
            Timber.i("saveTransaction begin")
            var receipt = JsonParser.parseString(msg.data).asJsonObject
            val posType = appState.settings.posData?.pos?.network_type

            // A self-service sale is first relayed to the main POS, and the reply replaces the
            // local receipt, which can carry main-POS numbering. If the relay fails, it is only
            // logged and the locally parsed receipt is used.
            if (posType == "selfservice" && msg.type == "SALES") {
                try {
                    receipt = transmitToMainPos(msg)
                } catch (e: Exception) {
                    Timber.e(e, "transmitToMainPos failed")
                }
            }

            // The receipt number defaults to 0 when the field is missing or JSON null. The same
            // rnum ties the transaction row and every breakdown row below together.
            var rnum: Long = 0
            val receiptNumber = receipt.get("receiptNumber")
            Timber.i("save: receiptNumber=$receiptNumber")
            val data = msg.data!!

            if (receiptNumber != null && !receiptNumber.isJsonNull)
                rnum = receiptNumber.asLong

            // The non-null assertions on created, type, cashier, voided and total make a message
            // without them throw here. Nothing is stored, and the caller gets an error
            // notification instead.
            appState.database.saveTransaction(msg.created!!, rnum, msg.type!!, msg.cashier!!, data, msg.businessDay, msg.voided!!, msg.total!!, 0)
            appState.mq?.publishLog("KUITTI [$rnum] ${msg.type} S:${msg.total} V:${msg.voided}")

            val salesData = msg.salesData
            if (salesData != null) {
                // Each tender row is saved only when all six of its fields are present. Incomplete
                // rows are skipped without any log, and so are the department, product and tax
                // rows below.
                salesData.tenders?.let {
                    for (item in it) {
                        val businessDay = item.businessDay
                        val type = item.type
                        val amount = item.amount
                        if (businessDay != null && type != null && amount != null) {
                            val overPay = item.overPay
                            val tenderGuid = item.tenderGuid
                            val timestamp = item.timestamp
                            if (overPay != null && tenderGuid != null && timestamp != null) {
                                appState.database.saveTenderSales(businessDay, type, amount, overPay, tenderGuid, tenderGuid, timestamp, rnum)
                            }
                        }
                    }
                }

                salesData.dpts?.let {
                    for (item in it) {
                        val businessDay = item.businessDay
                        val qty = item.qty
                        val amount = item.amount
                        val dptGuid = item.dptGuid
                        val dptName = item.dptName
                        val timestamp = item.timestamp
                        if (businessDay != null && qty != null && amount != null && dptGuid != null && dptName != null && timestamp != null) {
                            appState.database.saveDptSales(businessDay, qty, amount, dptGuid, dptName, timestamp, rnum)
                        }
                    }
                }

                salesData.plu?.let {
                    for (item in it) {
                        val businessDay = item.businessDay
                        val qty = item.qty
                        val amount = item.amount
                        val pluGuid = item.pluGuid
                        val pluName = item.pluName
                        val timestamp = item.timestamp
                        if (businessDay != null && qty != null && amount != null && pluGuid != null && pluName != null && timestamp != null) {
                            appState.database.savePluSales(businessDay, qty, amount, pluGuid, pluName, timestamp, rnum)
                        }
                    }
                }

                salesData.tax?.let {
                    for (item in it) {
                        val businessDay = item.businessDay
                        val timestamp = item.timestamp
                        val taxPercent = item.taxPercent
                        val amountWithoutTax = item.amountWithoutTax
                        val amountTax = item.amountTax
                        val amountWithTax = item.amountWithTax
                        if (businessDay != null && timestamp != null && taxPercent != null && amountWithoutTax != null && amountTax != null && amountWithTax != null) {
                            appState.database.saveTaxSales(businessDay, timestamp, rnum, taxPercent, amountWithoutTax, amountTax, amountWithTax)
                        }
                    }
                }

                // The order is saved only when the message has a created time. Its number comes
                // from the receipt's orderNumber, and asLong throws when that field is missing.
                // The order screens are refreshed whenever orderData exists, even if no order was
                // saved.
                salesData.orderData?.let { orderData ->
                    msg.created?.let { datetime ->
                        appState.database.SaveOrder(
                            receipt.get("orderNumber").asLong,
                            msg.receipt_number,
                            datetime,
                            gson.toJson(orderData)
                        )
                    }
                    handleOrderScreenState()
                }
            }

            when (msg.type) {
                "CLOSE_DAY" -> {
                    closeDay(msg, receipt)
                    // The database upload runs a minute later on its own thread, so the close-day
                    // save and the response finish first. If the app stops within that minute, no
                    // upload happens.
                    thread(start = true, name = "mando-backupOnClose") {
                        Thread.sleep(60_000)
                        Actions(appState).uploadDatabase()
                    }
                }
                "OPEN_DAY" -> openDay(msg, receipt)
                "CASHIER_LOGOUT" -> cashierLogout(msg, receipt)
                "CASHIER_LOGIN" -> cashierLogin(msg, receipt)
                "SALES", "NO_SALE", "CASH_DROP", "SETTLEMENT", "PAID_OUT" -> {
                    val table = receipt.get("table")
                    val tableSession = receipt.get("tableSession")
                    // A plain table reference publishes the final state and closes the table
                    // locally and on the network. A table session instead reads the table name
                    // from receipt.origin and only publishes, without closing anything.
                    if (table != null && !table.isJsonNull) {
                        appState.mq?.publishTableState("final", table.asString, data)
                        saveTableForTransaction(table)
                    } else if (tableSession != null && !tableSession.isJsonNull) {
                        val origin = receipt.getAsJsonObject("origin")
                        val table = origin.get("table")
                        appState.mq?.publishTableState("final", table.asString, data)
                    }
                }
            }

            val networkType = appState.settings.posData?.pos?.network_type
            // A self-service terminal runs only PRINT_RECEIPT. Other terminals also open the
            // drawer and send kitchen prints.
            if (networkType != "selfservice") {
                Timber.i("process pos actions")
                processPosActions(msg, receipt)
            } else {
                Timber.i("process selfservice actions")
                processPosActions(msg, receipt, arrayOf("PRINT_RECEIPT"))
            }

            // With a socket, the front end gets fresh info after the save, such as the new receipt
            // number and the table states.
            socket?.let { getInfo(msg, it) }

            // Transmitting runs on a background thread, so a slow network never delays the
            // response. Mobile terminals also send their report after the receipt.
            thread(start = true, name = "mando-TransmitReceipt") {
                val transmit = Transmit(appState)
                msg.data?.let {
                    transmit.transmit(it, rnum.toInt())
                }
                val posType = appState.settings.posData?.pos?.network_type
                if (posType == "mobile") {
                    transmit.transmitReport()
                }
            }

            // In sync mode the caller waits for one tr_save_sync event carrying the receipt and
            // order numbers. The catch block sends the matching failure event, so every sync call
            // gets exactly one answer, except that a throw while sending this success event ends
            // in the catch and adds the failure event.
            if (sync) {
                val receiptNumber = receipt.get("receiptNumber")?.takeUnless { it.isJsonNull }?.asLong
                val resp = PosEvent(
                    ev = PosEventName.tr_save_sync,
                    receiptNumber = receiptNumber,
                    orderNumber = receipt.get("orderNumber")?.asLong,
                    result = true,
                )
                Timber.i("sync response=$resp")
                socket?.send(resp)
            }

            Timber.i("saveTransaction end")
        } catch (e: Exception) {
            // Without a socket, such as when the call comes from another path, a failure is only
            // logged.
            Timber.e(e, "cannot save transaction")
            socket?.let {
                posMessageTextInternal(it, "error", "Virhe!", "Tapahtumaa ei voi tallentaa")
                if (sync) {
                    it.send(PosEvent(ev = PosEventName.tr_save_sync, result = false))
                }
            }
        }
    }

    /**
     * The payload holds two fields, receipt and orderData, which is the shape postTransaction
     * reads. A missing salesData or orderData throws on the !!, and the caller catches that and
     * keeps the local receipt.
     */
    private fun transmitToMainPos(msg: HWMessage): JsonObject {
        val payload = hashMapOf(
            "receipt" to JsonParser.parseString(msg.data).asJsonObject,
            "orderData" to msg.salesData!!.orderData!!
        )
        val posNetwork = appState.posNetwork
        if (posNetwork != null) {
            val resp = posNetwork.postTransaction(gson.toJson(payload))
            if (resp != null) {
                return JsonParser.parseString(resp).asJsonObject
            }
        }
        throw Exception("cannot transmit to main pos, no pos network")
    }

    /**
     * Closes the paid table locally and removes it from the POS network. If either step throws,
     * the user chooses between going offline, which sets tablesOffline and shows a warning, and
     * retrying on a new thread. The retry calls this method again, so a lasting failure asks the
     * same question again.
     */
    private fun saveTableForTransaction(table: JsonElement) {
        try {
            appState.database.closeTable(table.asString)
            if (appState.settings.posNetwork) {
                appState.posNetwork?.deleteTable(table.asString)
            }
        } catch (e: Exception) {
            DialogBuilder.askOfflineDialog(appState, {
                thread(start = true, name = "mando-SaveTable") {
                    appState.tablesOffline = true
                    DialogBuilder.MessageDialog(
                        appState.activity!! as Activity,
                        "HUOMIO! Virhetilanne!",
                        "HUOMIO! Virhetilanne!\nPäätetyn/maksetun pöydän tiedot eivät ole menneet pääkassalle ja pöytä voi olla lukittuna pääkassalla.\nTarkista pöydän tilanne pääkassalla.\nTarvittaessa avaa lukittu pöytä ja tee tarvittavat toimet, mitätöinti tai pöydän päättäminen.",
                        "OK"
                    ) {}
                }
            }, {
                Timber.i("retrying")
                thread(start = true, name = "mando-SaveTable2") {
                    saveTableForTransaction(table)
                }
            })
        }
    }

    /**
     * Sends a notification event to the front end. Every type except "progress" is also logged to
     * the message queue, so progress updates don't flood it.
     */
    fun posMessageTextInternal(socket: IPosResponder, type: String, title: String, content: String) {
        if (type != "progress") appState.mq?.publishLog("VIESTI $title: $content");
        val n = PosEventNotification("SmallBox", type, title, content)
        val base = PosEvent(ev = PosEventName.notification, notification = n)
        when (type) {
            "unlock" -> {
                n.action = "lock"
                socket.send(base)
            }
            "complete" -> {
                n.action = "complete"
                socket.send(base)
            }
            "progress_error" -> {
                n.action = "progress_error"
                // Both progress types pass true as the second send argument, which fills the
                // disable_debug parameter that IPosResponder.send declares.
                socket.send(base, true)
            }
            "progress" -> {
                n.action = "progress"
                socket.send(base, true)
            }
            "nfc" -> {
                n.action = "nfc"
                socket.send(base)
            }
            "lock" -> {
                n.action = "lock"
                socket.send(base)
            }
            else -> {
                // Any other type, including "error", "success" and "info", is sent with its type
                // replaced by "info", and no action is set.
                n.type = "info"
                socket.send(base)
            }
        }
    }

    /**
     * Records the login with the device's current time, not the message's created time. When the
     * POS network is enabled, it then has cashiers synced across the network.
     */
    private fun cashierLogin(msg: HWMessage, receipt: JsonObject) {
        val cashier = receipt.get("cashier").asJsonObject
        appState.database.Login(
            cashier.get("id").asString,
            cashier.get("name").asString,
            cashier.get("cashier_num").asInt,
            Calendar.getInstance().timeInMillis
        )
        if (appState.settings.posNetwork) {
            appState.posNetwork?.syncCashiers()
        }
    }

    private fun cashierLogout(msg: HWMessage, receipt: JsonObject) {
        val cashier = receipt.get("cashier").asJsonObject
        appState.database.Logout(
            cashier.get("id").asString,
            cashier.get("name").asString,
            cashier.get("cashier_num").asInt,
            Calendar.getInstance().timeInMillis
        )
        if (appState.settings.posNetwork) {
            appState.posNetwork?.syncCashiers()
        }
    }

    /**
     * Closes the business day using the message's created time and business day, both asserted
     * non-null. The network copy instead uses the receipt's businessDay field. All orders are then
     * cleared, and the order screen refresh may fail without undoing the close.
     */
    private fun closeDay(msg: HWMessage, receipt: JsonObject) {
        appState.database.closeBusinessDay(msg.created!!, msg.businessDay!!, gson.toJson(receipt.get("tenderData")))
        if (appState.settings.posNetwork) {
            msg.created?.let {
                appState.posNetwork?.businessDay("close", it, receipt.get("businessDay").asString, gson.toJson(receipt.get("tenderData")))
            }
        }
        appState.database.clearAllOrders()
        try {
            handleOrderScreenState()
        } catch (e: Exception) {
            Timber.w("cannot handle order screen state")
        }
    }

    /**
     * Nothing is opened when the message has no created time, and no error is raised for that
     * case.
     */
    private fun openDay(msg: HWMessage, receipt: JsonObject) {
        msg.created?.let { created ->
            appState.database.openBusinessDay(created, receipt.get("businessDay").asString, gson.toJson(receipt.get("tenderData")))

            if (appState.settings.posNetwork)
                appState.posNetwork?.businessDay("open", created, receipt.get("businessDay").asString, gson.toJson(receipt.get("tenderData")))
        }
    }

    /**
     * With no open business day, an empty list is sent. A failure is only logged, and then no
     * tr_list event is sent at all.
     */
    override fun listTransactions(msg: HWMessage, socket: IPosResponder) {
        try {
            Timber.i("ListTransactions")
            val businessDay = appState.database.businessDay
            val transactions = if (businessDay == null) emptyList() else appState.database.getTransactionList(businessDay.guid)
            socket.send(PosEvent(ev = PosEventName.tr_list, receipts = transactions))
        } catch (e: Exception) {
            Timber.e(e, "listTransactions")
        }
    }

    /**
     * On any failure, including a missing number, the reply still arrives as tr_fetch with null
     * data, so the caller isn't left waiting.
     */
    override fun fetchTransaction(msg: HWMessage, socket: IPosResponder) {
        try {
            Timber.i("fetchTransaction")
            socket.send(
                PosEvent(
                    ev = PosEventName.tr_fetch,
                    context = msg.context,
                    data = appState.database.getTransaction(msg.number!!).json
                )
            )
        } catch (e: Exception) {
            Timber.e(e, "fetchTransaction")
            socket.send(PosEvent(ev = PosEventName.tr_fetch, context = msg.context, data = null))
        }
    }

    /**
     * "SALES" shares the "receipt" counter, and every other type uses its own counter named after
     * the type. The reply's orderNumber is always 0, and the number itself travels in
     * receiptNumber.
     */
    override fun receiptNumber(msg: HWMessage, socket: IPosResponder) {
        val type = if (msg.type == "SALES") "receipt" else msg.type!!
        var orderNumber: Long = 0

        // In selfservice mode order numbers come from the main POS
        val rv: Long?
        val postype = appState.settings.posData?.pos?.network_type
        // A self-service terminal takes order numbers from the main POS over the network. rv is
        // null when there is no posNetwork, and a null is then sent as the receiptNumber.
        if (type == "ORDERS" && postype == "selfservice") {
            rv = appState.posNetwork?.receiptNumber(type)
            Timber.i("selfservice: got orderNumber as $rv")
        } else {
            val num = CounterUtils.GetNext(appState.database, type)
            rv = num.toLong()
            Timber.i("not-selfservice: got ${msg.type} as $num")
        }
        Timber.i("receiptNumber, return as $rv")
        socket.send(PosEvent(ev = PosEventName.receipt_number, receiptNumber = rv, orderNumber = orderNumber))
    }

    /**
     * PRICING sends the stored pricing and marks the activity ready. If pricing is null, nothing
     * is sent and the activity isn't marked ready. FETCH downloads the configuration and, on
     * success, reconfigures and reloads the web view, and on failure sends two error
     * notifications.
     */
    override fun getParameters(msg: HWMessage, socket: IPosResponder) {
        if (msg.type == "PRICING") {
            val pricing = Settings.pricingAsString(appState.database)
            if (pricing == null) {
                Timber.e("pricing data is null")
                return
            }
            socket.send(PosEvent(ev = PosEventName.parameters, context = msg.type, data = pricing))
            val activity = appState.activity
            activity?.setReady()
        }
        if (msg.type == "FETCH") {
            if (!Nightly(appState).configure(appState.settings.posId!!)) {
                posMessageTextInternal(socket, "progress_error", "parameters", "")
                posMessageTextInternal(socket, "error", "Virhe!", "Parametrien nouto ei onnistu")
            } else {
                appState.reconfigure()
                appState.reloadWebView()
            }
        }
    }

    /**
     * An online=true message clears the offline flag, so the front end can bring tables back
     * online. When tablesOffline is set, the table fetch is skipped and info goes out with an
     * empty table list.
     */
    override fun getInfo(msg: HWMessage?, socket: IPosResponder) {
        Timber.i("getInfo online: ${msg?.online}")
        if (msg?.online == true) {
            appState.tablesOffline = false
        }

        var tables: ArrayList<DbTable> = ArrayList()
        var isOnline = !appState.tablesOffline
        // The loop body runs at most once. It breaks on success, returns after a retryable
        // failure, and ends with isOnline=false after any other error.
        while (isOnline) {
            try {
                tables = appState.database.allTables
                isOnline = true
                break
            } catch (e: RetryableDialogException) {
                // A retryable failure asks the user what to do, and the info event is sent later
                // by the rerun. Both reruns set msg.online=false so the new call doesn't clear the
                // offline flag again. The "offline" choice sets tablesOffline first, so its rerun
                // skips the fetch, while the retry choice fetches again.
                DialogBuilder.askOfflineDialog(appState, {
                    thread(start = true, name = "mando-tableinfo1") {
                        appState.tablesOffline = true
                        msg?.online = false
                        getInfo(msg, socket)
                    }
                }, {
                    Timber.i("retrying")
                    thread(start = true, name = "mando-tableinfo2") {
                        msg?.online = false
                        getInfo(msg, socket)
                    }
                })
                return
            } catch (e: Exception) {
                // A non-retryable error only logs, and info is still sent with an empty table
                // list.
                Timber.e(e, "getAllTables fail")
                isOnline = false
            }
        }

        socket.send(buildInfoEvent(tables))
    }

    /**
     * Builds the info snapshot used by getInfo and info(). The business date and weekday come from
     * the open day's openTime. With no open day, both stay null and businessguid and businessData
     * are null too.
     */
    private fun buildInfoEvent(tables: ArrayList<DbTable>): PosEvent {
        val businessDay = appState.database.businessDay
        var dayOfWeek: String? = null
        var businessDayDate: String? = null
        businessDay?.let {
            // The weekday is taken from the device calendar at openTime, and each Calendar weekday
            // constant maps to a fixed name string.
            val cal = Calendar.getInstance().apply { timeInMillis = it.openTime!! }
            businessDayDate = SimpleDateFormat("yyyy-MM-dd").format(cal.time)
            dayOfWeek = when (cal.get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> "sunnuntai"
                Calendar.MONDAY -> "maanantai"
                Calendar.TUESDAY -> "tiistai"
                Calendar.WEDNESDAY -> "keskiviikko"
                Calendar.THURSDAY -> "torstai"
                Calendar.FRIDAY -> "perjantai"
                Calendar.SATURDAY -> "lauantai"
                else -> ""
            }
        }

        val location = appState.location
        var orders: ArrayList<DbOrder> = ArrayList()
        try {
            // Fetching orders may fail; the info event is still sent without them
            orders = appState.database.orders()
        } catch (e: Exception) {
            Timber.w(e, "cannot fetch orders")
        }

        return PosEvent(
            ev = PosEventName.info,
            info = PosEventHwInfo(
                cashiers = appState.database.cashiers,
                receipt_number = appState.database.receiptNumber(),
                parked_receipts = appState.database.parkedReceipts,
                notifications = appState.database.notifications,
                tables = tables,
                orders = orders,
                businessguid = businessDay?.guid,
                businessdate = businessDayDate,
                businessday = dayOfWeek,
                businessData = businessDay?.json,
                order_num = 0,
                tablesOffline = appState.tablesOffline,
                latitude = location.first,
                longitude = location.second,
            ),
        )
    }

    /**
     * Stores the receipt in the parked store and also logs it as a PARKED_SALES transaction with
     * receipt number 0, voided true and total 0. Info is refreshed even when storing fails, so the
     * front end always gets a current parked list.
     */
    override fun parkReceipt(msg: HWMessage, socket: IPosResponder) {
        try {
            appState.database.storeReceipt(msg.timestamp!!, 0, msg.ordernumber ?: 0, msg.cashier!!, msg.receipt)
            appState.database.saveTransaction(msg.timestamp!!, 0, "PARKED_SALES", "", msg.receipt!!, null, true, 0, 0)
        } catch (e: Exception) {
            Timber.e(e, "parkReceipt")
        }
        getInfo(msg, socket)
    }

    override fun fetchParked(msg: HWMessage, socket: IPosResponder) {
        try {
            val r = appState.database.getReceiptFromStore(msg.number!!)
            socket.send(
                PosEvent(
                    ev = PosEventName.parked_receipt,
                    data = r.json
                )
            )
        } catch (e: Exception) {
            Timber.e(e, "fetchParked")
        }
        getInfo(msg, socket)
    }

    /**
     * On a networked POS, the day report is the network's per-POS report map, and the local
     * database isn't read. Without an open business day, no event is sent.
     */
    override fun dayReport(msg: HWMessage, socket: IPosResponder) {
        try {
            if (appState.settings.posNetwork) {
                val pr = appState.posNetwork?.report() ?: mapOf()
                socket.send(
                    PosEvent(
                        ev = PosEventName.day_report,
                        report = PosEventReport(posList = pr)
                    )
                )
                return;
            }
            val bd = appState.database.businessDay ?: return
            socket.send(createDayReport(bd))
        } catch (e: Exception) {
            Timber.e(e, "dayReport")
        }
    }

    /**
     * Serializes the local day report for posReport and posReportAll. It returns null when no
     * business day is open or the report can't be built.
     */
    override fun getReport(): String? {
        return try {
            val bd = appState.database.businessDay ?: return null
            val report = createDayReport(bd)
            gson.toJson(report)
        } catch (e: Exception) {
            Timber.e(e, "getReport")
            null
        }
    }

    /**
     * Fills the report only when the business day has a guid. Otherwise a day_report event with an
     * empty report is returned. openTime is asserted non-null once the guid exists.
     */
    private fun createDayReport(bd: IBusinessDay): PosEvent {
        val bdGuid = bd.guid
        val posReport = PosEventReport()
        val report = PosEvent(ev = PosEventName.day_report, report = posReport)

        if (bdGuid != null) {
            posReport.tenderSales = appState.database.getTenderSalesByDay(bdGuid)
            posReport.dptSales = appState.database.getDptSalesByDay(bdGuid)
            posReport.pluSales = appState.database.getPluSalesByDay(bdGuid)
            posReport.taxSales = appState.database.getTaxSalesByDay(bdGuid)
            posReport.openTime = DatabaseUtils.DateToString(bd.openTime!!)
            posReport.hourlySales = appState.database.hourlyDptSales(bdGuid)
            posReport.hourlyTotalSales = appState.database.hourlyTotalSales(bdGuid)
            posReport.timesheets = appState.database.timesheets(bdGuid)
            posReport.customers = appState.database.getDailyCustomers(bdGuid)
            val misc = appState.database.getMiscStats(bdGuid)
            posReport.nosale = misc["nosale"] ?: 0
            posReport.voids = misc["voids"] ?: 0
            posReport.refunds = misc["refunds"] ?: 0
            posReport.businessDayGuid = bdGuid
            // The business day's stored JSON becomes an untyped map. Its openingCash is read from
            // there, for example 150.0 becomes 150.
            val businessDayData = gson.fromJson(bd.json, HashMap::class.java) as HashMap<String, Any>?
            posReport.businessDayData = businessDayData
            val openingCash = businessDayData?.get("openingCash")
            if (openingCash != null) {
                // Gson reads numbers of an untyped map as Double
                posReport.openingCash = (openingCash as Number).toInt()
            }
        }
        return report
    }

    override fun printReceipt(msg: HWMessage, socket: IPosResponder) {
        try {
            printString(msg.printer ?: "", msg.data!!, false)
        } catch (e: Exception) {
            Timber.e(e, "printReceipt")
        }
    }

    /**
     * Set inside posClearLock and reset in the finally block, so a second clear request during a
     * running one gets an error message instead of running in parallel.
     */
    private var isPosClearRunning = false
    private val posClearLock = Any()

    /**
     * The order matters: logs and the database are uploaded and a copy made before clearData and
     * settings.reset wipe local state, and restartApp runs last.
     */
    override fun posClear(msg: HWMessage, posResponder: IPosResponder) {
        synchronized(posClearLock) {
            if (isPosClearRunning) {
                appState.posMessage("error", "Tyhjennys", "Tyhjennys on jo käynnissä")
                return
            }
            isPosClearRunning = true
        }
        try {
        appState.posMessage("success", "Tyhjennys", "Varmuuskopioidaan")

        Actions(appState).uploadLogs()
        appState.posMessage("success", "Tyhjennys", "Lokit lähetetty")
        Actions(appState).uploadDatabase()
        appState.posMessage("success", "Tyhjennys", "Tietokanta lähetetty")

        // Copies the external files directory to the public Downloads directory. A backup failure
        // is logged, and the clearing still goes ahead.
        try {
            val currentDB = appState.context.getExternalFilesDir(null)!!
            val backupDB = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath)
            Tasks.backupToDir(appState, currentDB, backupDB)
        } catch (e: Exception) {
            Timber.e(e, "error in backup")
        }
        appState.posMessage("success", "Tyhjennys", "Varmuuskopioitu")

        appState.database.clearData()
        appState.settings.reset()
        appState.posMessage("success", "Tyhjennys", "Tyhjennetty")

        appState.restartApp()
        } finally {
            synchronized(posClearLock) { isPosClearRunning = false }
        }
    }

    /**
     * The payment that eft() last started. The three callbacks below read it with !!, so a
     * callback that arrives before any eft() call throws.
     */
    private var currentPayment: PaymentData? = null

    /**
     * Sends terminal progress to the responder of the current payment. Amounts are held in minor
     * units and divided by 100, so 1250 is sent as 12.5.
     */
    override fun onPayProgress(phase: PaymentPhase, text: String) {
        Timber.i("Eft Message $text")
        currentPayment!!.let {
            val o = EftStatus(
                it.trtype,
                phase.toString(),
                text,
                "",
                it.terminalName,
                it.amount / 100.0,
                it.cashback / 100.0
            )
            Timber.i("progress: %s", gson.toJson(o))
            it.posResponder.send(PosEvent(ev = PosEventName.eft_state, eftStatus = o))
        }
    }

    /**
     * Sends the final result. transaction_type and tender_id come from the request stored in
     * currentPayment, and everything else comes from the terminal's PaymentData.
     */
    override fun onPayComplete(pd: PaymentData) {
        currentPayment!!.let {
            val o = EftResponse(
                transaction_type = it.transaction_type,
                accepted = pd.isAccepted(),
                customer_receipt = pd.customerReceipt,
                control_receipt = pd.controlReceipt,
                amount = pd.amount,
                cashback = pd.cashback,
                archive_id = pd.archiveId,
                batch_id = pd.batchId,
                created = pd.datetime,
                description = pd.description,
                terminal_trans_id = pd.terminalTransId,
                signature = pd.signature,
                card_number = pd.cardnumber,
                auth_number = pd.authNumber,
                card_name = pd.cardName,
                entry_method = pd.entryMethod,
                cvm = pd.cvm,
                aid = pd.aid,
                tvr = pd.tvr,
                tsi = pd.tsi,
                terminal_name = pd.terminalName,
                terminal_batch = pd.transactionBatch,
                tender_id = it.tender_id,
                attributes = pd.attributes
            )
            Timber.i("onPayComplete ${gson.toJson(o)}")
            it.posResponder.send(PosEvent(ev = PosEventName.eft_response, eftResponse = o))
        }
    }

    /**
     * Same as a progress event, except the question text also fills the last EftStatus field and
     * the event name is eft_question.
     */
    override fun onPayQuestion(pd: PaymentData, phase: PaymentPhase, text: String) {
        Timber.i("Eft Question $text")
        currentPayment!!.let {
            val s = EftStatus(
                it.trtype,
                phase.toString(),
                text,
                "",
                it.terminalName,
                it.amount / 100.0,
                it.cashback / 100.0,
                text
            )
            it.posResponder.send(PosEvent(ev = PosEventName.eft_question, eftStatus = s))
        }
    }

    /**
     * Builds currentPayment from the message, with absolute amounts and a new CARDPAYMENT counter
     * value, then starts the terminal call. transaction_type, amount, cashback and tender_id are
     * asserted non-null, and a missing one ends in sendEftErrorResponse.
     */
    override fun eft(msg: HWMessage, posResponder: IPosResponder) {
        try {
            var operation = "purchase"
            // The trtype label is cancellation for type 2, refund for type 4, and purchase
            // otherwise.
            if (msg.transaction_type!! == 2L) operation = "cancellation"
            msg.transaction_type?.let { if (it == 4L) operation = "refund" }

            currentPayment = PaymentData(
                trtype = operation,
                posResponder = posResponder,
                amount = abs(msg.amount!!),
                cashback = abs(msg.cashback!!),
                transactionId = msg.receipt_number,
                archiveId = msg.archive_id,
                originalTransactionId = msg.archive_id,
                tender_id = msg.tender_id!!,
                transaction_type = msg.transaction_type!!,
                operator_id = msg.cashier,
                dailyCounter = CounterUtils.GetNext(appState.database, "CARDPAYMENT")
            )

            val payment = paymentApi()
            payment.setListener(this)
            // The call is chosen by the amount's sign first, then the type. For example, amount
            // -500 calls refund with 500; 500 with type 0 or 1 calls payment; 500 with type 2
            // calls cancellation.
            val success = when {
                msg.amount!! < 0 -> payment.refund(currentPayment!!)
                (msg.transaction_type == 0L || msg.transaction_type == 1L) -> payment.payment(currentPayment!!)
                else -> payment.cancellation(currentPayment!!)
            }

            Timber.i("Payment start, ret=$success")

            // A false start means the terminal refused before any callback, so the front end gets
            // an error response straight away.
            if (!success) {
                sendEftErrorResponse(msg, posResponder)
            }
        } catch (e: Exception) {
            Timber.e(e, "eft error")
            sendEftErrorResponse(msg, posResponder)
        }
    }

    /**
     * A rejected eft_response lets the front end leave its waiting state. It reuses the request's
     * transaction type and tender so the front end can match it to the request.
     */
    private fun sendEftErrorResponse(msg: HWMessage, posResponder: IPosResponder) {
        val response = EftResponse(
            transaction_type = msg.transaction_type,
            accepted = false,
            customer_receipt = "",
            control_receipt = "",
            description = "Virhe maksupääteyhteydessä",
            tender_id = msg.tender_id
        )
        posResponder.send(PosEvent(ev = PosEventName.eft_response, eftResponse = response))
    }

    /**
     * Abort and accept failures, including a missing terminal, are only logged.
     */
    override fun eftAbort(msg: HWMessage?, posResponder: IPosResponder?) {
        try {
            val api = paymentApi()
            api.abort()
        } catch (e: Exception) {
            Timber.e(e, "eftAbort")
        }
    }

    override fun eftAccept(msg: HWMessage, posResponder: IPosResponder) {
        try {
            paymentApi().accept(msg.data!!)
        } catch (e: Exception) {
            Timber.e(e, "eftAccept")
        }
    }

    override fun eftSetState(msg: HWMessage, socket: IPosResponder) {
        eftSetStateCore(msg.data!!, socket)
    }

    /**
     * Handles the start, stop and restart commands. A restart stops, waits three seconds, starts
     * again, and confirms to the responder if there is one. Other commands send an error
     * notification.
     */
    private fun eftSetStateCore(state: String, responder: IPosResponder?) {
        try {
            when (state) {
                "start" -> paymentApi().start()
                "stop" -> paymentApi().stop()
                "restart" -> {
                    paymentApi().stop()
                    Thread.sleep(3000)
                    paymentApi().start()
                    responder?.let { posMessageTextInternal(it, "info", "Maksupääte", "Käynnistetty uudelleen") }
                }
                else -> responder?.let { posMessageTextInternal(it, "error", "Maksupääte", "Tuntematon komento") }
            }
        } catch (e: Exception) {
            Timber.e(e, "eftSetState")
        }
    }

    override fun eftOperation(msg: HWMessage, posResponder: IPosResponder) {
        eftOperationCore(msg.data!!, msg.cashier, msg.tender_id, msg.transaction_type, posResponder)
    }

    /**
     * Runs a terminal administration operation with its own listener. Progress appears as info
     * notifications, and completion sends eft_complete. Setting this listener replaces the one
     * that eft() installed, until the next eft() call sets it back.
     */
    private fun eftOperationCore(name: String, operatorId: String?, tenderId: String?, transactionType: Long?, responder: IPosResponder) {
        try {
            var done = false
            val pd = PaymentData(
                trtype = "admin",
                posResponder = responder,
                tender_id = "",
                operator_id = operatorId,
                transaction_type = 0L
            )

            // The listener captures responder, name, tenderId and transactionType from this call,
            // so its events answer the requester of this operation.
            val l = object : OnPaymentEvent {
                override fun onPayProgress(phase: PaymentPhase, text: String) {
                    posMessageTextInternal(responder, "info", "Maksupääte", text)
                }

                override fun onPayQuestion(pd: PaymentData, phase: PaymentPhase, text: String) {}

                override fun onPayComplete(pd: PaymentData) {
                    val er = EftResponse(
                        description = name,
                        amount = 0L,
                        control_receipt = pd.controlReceipt,
                        customer_receipt = pd.customerReceipt,
                        card_number = pd.cardnumber,
                        signature = pd.signature,
                        terminal_name = pd.terminalName,
                        terminal_batch = pd.transactionBatch,
                        aid = pd.aid,
                        tvr = pd.tvr,
                        tsi = pd.tsi,
                        cvm = pd.cvm,
                        entry_method = pd.entryMethod,
                        auth_number = pd.authNumber,
                        card_name = pd.cardName,
                        created = pd.datetime,
                        batch_id = pd.batchId,
                        archive_id = pd.archiveId,
                        tender_id = tenderId,
                        transaction_type = transactionType,
                        attributes = pd.attributes,
                        terminal_trans_id = pd.terminalTransId,

                        )
                    responder.send(PosEvent(ev = PosEventName.eft_complete, eftResponse = er))
                    // The done flag prints the control receipt only on the first completion of
                    // this operation. Newlines become the printer's <LF> markup, and a feed and
                    // partial cut are added.
                    if (!done) {
                        done = true
                        if (pd.controlReceipt != null && pd.controlReceipt!!.isNotEmpty()) {
                            val msg = pd.controlReceipt!!.replace("\n", "<LF>")
                            printString("", "$msg<FEED5><PARTIALCUT>", false)
                        }
                    }
                    done = true
                }
            }

            val api = paymentApi()
            api.setListener(l)
            api.administration(name, pd)
        } catch (e: Exception) {
            Timber.e(e, "eftOperation")
        }
    }

    override fun posOpen(msg: HWMessage, posResponder: IPosResponder) {
        try {
            PeripheralManager.customerDisplay?.posOpen()
        } catch (e: Exception) {
            Timber.e(e, "posOpen")
        }
    }

    override fun sqlQuery(msg: HWMessage, posResponder: IPosResponder) {
        val res = appState.database.queryWithResultList(msg.query!!)
        posResponder.send(PosEvent(ev = PosEventName.sql_query_result, context = msg.id, data = res))
    }

    /**
     * An automatic sw_update installs the preferred software version named in pos data, and throws
     * if none is set. Any other sw_update data goes through the interactive update. Other actions
     * do nothing.
     */
    override fun posRestart(msg: HWMessage, posResponder: IPosResponder) {
        if (msg.action == "sw_update") {
            if (msg.data == "automatic") {
                val preferred_sw = appState.settings.posData?.pos?.data?.preferred_sw ?: throw Exception("no preferred_sw")
                Update.performUpdate(preferred_sw, appState)
            } else {
                Update.onUpdate(appState)
            }
        }
    }

    /**
     * Three config types are handled: remote support launch, app shutdown, and printer logo
     * upload. Several of them can't match at once, since each compares the same msg.type.
     */
    override fun posConfig(msg: HWMessage, posResponder: IPosResponder) {
        val imgDir = File(appState.context.filesDir, "img")
        if (msg.type == "teamviewer")
            launchTeamviewer()
        if (msg.type == "shutdown") {
            appState.quitApp()
        }
        if (msg.type == "printer_logo") {
            // There are six logo slots, indexed by the digit in RECEIPT_LOGO0 to RECEIPT_LOGO5.
            // Slots without an image stay null, and a listed image with no stored data throws and
            // aborts the whole upload.
            val bitmaps: MutableList<Bitmap?> = mutableListOf(null, null, null, null, null, null)
            val options = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
            appState.settings.posData!!.pos!!.images.forEach { img ->
                when (img.type) {
                    "RECEIPT_LOGO0" -> {
                        bitmaps[0] = getBitmapFromDatabase(img, options)
                    }
                    "RECEIPT_LOGO1" -> {
                        bitmaps[1] = getBitmapFromDatabase(img, options)
                    }
                    "RECEIPT_LOGO2" -> {
                        bitmaps[2] = getBitmapFromDatabase(img, options)
                    }
                    "RECEIPT_LOGO3" -> {
                        bitmaps[3] = getBitmapFromDatabase(img, options)
                    }
                    "RECEIPT_LOGO4" -> {
                        bitmaps[4] = getBitmapFromDatabase(img, options)
                    }
                    "RECEIPT_LOGO5" -> {
                        bitmaps[5] = getBitmapFromDatabase(img, options)
                    }
                }
            }

            // The logos are written to the printer as one raw stream. The one-second pause comes
            // before the confirmation page that prints each stored logo by slot.
            val stream = EscPos.ConvertBitmapsToNV(bitmaps)
            Timber.i("sending logo 1")
            PeripheralManager.printRaw(PeripheralManager.PrintingDestination.PRINTER, stream)
            Timber.i("sending logo 2")
            Thread.sleep(1_000)
            // For each non-null slot, the page prints a label and the matching <LOGOn> tag, so
            // each saved logo can be checked on paper.
            val str = bitmaps.joinToString("") { if (it != null) "<CENTER>*** Tallennettu LOGO${bitmaps.indexOf(it)} ***<LF><LF><LOGO${bitmaps.indexOf(it)}><LF>" else "" }
            PeripheralManager.printString(PeripheralManager.PrintingDestination.PRINTER, "$str<FEED5><PARTIALCUT>", false)
            Timber.i("sending logo 3")
        }
    }

    /**
     * Decodes stored image bytes with the given options, which request ARGB_8888. A missing file
     * throws rather than returning a blank image.
     */
    private fun getBitmapFromDatabase(bm: PosDataPosImage, options: BitmapFactory.Options): Bitmap {
        val fileData = appState.database.getFileData(bm.id!!)
        if (fileData != null) {
            val image = BitmapFactory.decodeByteArray(fileData, 0, fileData.size, options)
            return image
        }
        Timber.w("no data for image " + bm.id)
        throw Exception("no data for image " + bm.id)
    }

    /**
     * Does nothing when drawer control isn't enabled for the main printer. Otherwise it sends the
     * <DRAWER> tag through the printer and also calls the app's drawer opener.
     */
    override fun drawer(msg: HWMessage?, posResponder: IPosResponder?) {
        try {
            if (!PeripheralManager.drawerControl(PeripheralManager.PrintingDestination.PRINTER)) return
            PeripheralManager.printString(PeripheralManager.PrintingDestination.PRINTER, "<DRAWER>", false)
            appState.openCashDrawer()
        } catch (e: Exception) {
            Timber.e(e, "drawer")
        }
    }

    override fun posClose(msg: HWMessage, posResponder: IPosResponder) {
        try {
            PeripheralManager.customerDisplay?.posClose()
        } catch (e: Exception) {
            Timber.e(e, "posClose")
        }
    }

    override fun receiptOpen(msg: HWMessage, posResponder: IPosResponder) {
        try {
            PeripheralManager.customerDisplay?.receiptOpen()
        } catch (e: Exception) {
            Timber.e(e, "receiptOpen")
        }
    }

    override fun receiptClose(msg: HWMessage, posResponder: IPosResponder) {
        try {
            PeripheralManager.customerDisplay?.receiptClose()
        } catch (e: Exception) {
            Timber.e(e, "receiptClose")
        }
    }

    /**
     * Starts the remote-support app by its package name. If that package isn't installed, nothing
     * happens. The activity cast throws when no activity is attached.
     */
    override fun launchTeamviewer() {
        val activity = appState.activity as Activity
        activity.packageManager.getLaunchIntentForPackage("com.teamviewer.quicksupport.market")
            ?.let { activity.startActivity(it) }
    }

    override fun tableSync(msg: HWMessage, posResponder: IPosResponder) {
    }

    override fun tableList(msg: HWMessage, posResponder: IPosResponder) {
        val tables = appState.database.allTables
        posResponder.send(PosEvent(ev = PosEventName.table_list, context = msg.id, data = tables))
    }

    /**
     * Stores a table locally, sends it to peers only when broadcast is set and the POS network is
     * on, and always publishes an update on the message queue. A null number is sent to peers as
     * 0.
     */
    private fun tableStoreCore(time: String, number: Long?, table: String, cashier: String, state: String, locked: String?, json: String, broadcast: Boolean) {
        appState.database.storeTable(time, number, table, cashier, state, locked, json)
        if (broadcast && appState.settings.posNetwork) {
            appState.posNetwork?.updateTable(time, number ?: 0, table, cashier, state, json)
        }
        appState.mq?.publishTableState("update", table, json)
    }

    /**
     * Empties a table: closes it locally, deletes it on peers when broadcasting, and publishes
     * "empty" with the caller's JSON.
     */
    private fun tableEmptyCore(table: String, json: String, broadcast: Boolean) {
        appState.database.closeTable(table)
        if (broadcast && appState.settings.posNetwork) {
            appState.posNetwork?.deleteTable(table)
        }
        appState.mq?.publishTableState("empty", table, json)
    }

    /**
     * Closes a table and publishes the closed table's own JSON, or "{}" when it has none. Closing
     * is never broadcast to peers here.
     */
    private fun tableCloseCore(table: String): DbTable {
        val t = appState.database.closeTable(table)
        appState.mq?.publishTableState("close", table, t.json ?: "{}")
        return t
    }

    /**
     * Lock and unlock change only the local database and, when broadcasting, the peers. No queue
     * message is published.
     */
    private fun tableLockCore(table: String, name: String, broadcast: Boolean) {
        appState.database.tableLock(table, name)
        if (broadcast && appState.settings.posNetwork) {
            appState.posNetwork?.lockTable(table, name)
        }
    }

    private fun tableUnlockCore(table: String, broadcast: Boolean) {
        appState.database.tableUnlock(table)
        if (broadcast && appState.settings.posNetwork) {
            appState.posNetwork?.unlockTable(table)
        }
    }

    /**
     * Pushes fresh info to the active front-end responder after changes that arrive through the
     * JSON methods. Nothing is sent when no responder exists.
     */
    private fun refreshInfo() {
        appState._getPosResponder()?.let { getInfo(null, it) }
    }

    override fun tableSave(msg: HWMessage, posResponder: IPosResponder) {
        val ret = PosEvent(ev = PosEventName.table_save, result = true)
        // Emptying a table skips the field checks that storing needs, and its exceptions aren't
        // caught here. Only the store path turns a failure into a result=false reply.
        if (msg.state == "empty") {
            tableEmptyCore(msg.table!!, msg.json ?: "{}", true)
            getInfo(msg, posResponder)
            posResponder.send(ret)
            return
        }

        try {
            tableStoreCore(msg.time!!, msg.number, msg.table!!, msg.cashier!!, msg.state!!, msg.locked, msg.json!!, true)
            getInfo(msg, posResponder)
            posResponder.send(ret)
        } catch (e: Exception) {
            Timber.e(e, "error storing table")
            posResponder.send(PosEvent(ev = PosEventName.table_save, result = false))
        }
    }

    override fun tableFetch(msg: HWMessage, posResponder: IPosResponder) {
        val t = appState.database.getTable(msg.table!!, msg.locked)
        posResponder.send(PosEvent(ev = PosEventName.table_fetch, data = t))
    }

    override fun tableLock(msg: HWMessage, posResponder: IPosResponder) {
        tableLockCore(msg.table!!, msg.reason ?: "", true)
    }

    override fun tableUnlock(msg: HWMessage, posResponder: IPosResponder) {
        tableUnlockCore(msg.table!!, true)
    }

    /**
     * With no payment peripheral, an empty TerminalStatus is returned instead of letting
     * paymentApi() throw.
     */
    private fun terminalStatus(): TerminalStatus? {
        if (PeripheralManager.getPayment("") == null) return TerminalStatus()
        return paymentApi().status()
    }

    /**
     * The state argument isn't used. Telemetry always reads appState, with app info added on top
     * of the system info.
     */
    override fun generateStatusResponse(state: IState): TelemetryResult {
        val telemetry = Telemetry(appState.settings, appState.context)
        val r = telemetry.getSystemInfo()
        telemetry.getAppInfo(r, appState)
        return r
    }

    override fun getStatus(msg: HWMessage?, posResponder: IPosResponder) {
        val r = generateStatusResponse(appState)
        posResponder.send(PosEvent(ev = PosEventName.status, status = r))
    }

    /**
     * Missing destination or data are passed to the queue as empty strings.
     */
    override fun mqSend(msg: HWMessage, posResponder: IPosResponder) {
        appState.mq?.publishDirect(msg.destination ?: "", msg.data ?: "")
    }

    override fun customerSearch(msg: HWMessage, posResponder: IPosResponder) {
        val cust = appState.database.searchCustomers("")
        posResponder.send(PosEvent(ev = PosEventName.customers, data = cust))
    }

    override fun clearOrder(msg: HWMessage, posResponder: IPosResponder) {
        appState.database.clearOrder(msg.order_num!!)
        getInfo(msg, posResponder)
        handleOrderScreenState()
    }

    /**
     * Reads all orders synchronously but publishes to the order screens on a new thread, so
     * network delays don't block the caller.
     */
    override fun handleOrderScreenState() {
        val orders = appState.database.orders()
        Timber.i("handleOrderScreenState, found ${orders.size} orders")
        thread(start = true, name = "mando-orderscreenpublish") { appState.posServer?.publishToOrderScreens(gson.toJson(orders)) }
    }

    override fun tableClose(msg: HWMessage, posResponder: IPosResponder) {
        tableCloseCore(msg.table!!)
    }

    override fun posParams(msg: HWMessage, socket: IPosResponder) {
    }

    override fun businessDayList(msg: HWMessage, socket: IPosResponder) {
    }

    override fun daySales(msg: HWMessage, socket: IPosResponder) {
    }

    override fun eftFallback(msg: HWMessage, posResponder: IPosResponder) {
    }

    override fun log(msg: HWMessage, socket: IPosResponder) {
    }

    /**
     * A mobile terminal asks the host for the full report map first. When that fails, it builds
     * the map locally from the stored peer reports for the business day's date, which is the first
     * ten characters of openTime's string, and adds its own report.
     */
    override fun posReport(msg: HWMessage, posResponder: IPosResponder) {
        val postype = appState.settings.posData?.pos?.network_type
        if (postype == "mobile") {
            val fetched = fetchHostPosReport()
            if (fetched != null) {
                posResponder.send(
                    PosEvent(
                        ev = PosEventName.pos_report,
                        report = PosEventReport(posList = fetched)
                    )
                )
                return
            }
            Timber.w("posReport: host fetch failed, falling back to local report")
        }
        val posReports = HashMap<String, String>()
        // This fallback asserts an open business day and a stored posId. Without them it throws to
        // the caller.
        val openTime = appState.database.businessDay!!.openTime!!
        for (posReport in appState.database.GetPosReports(DatabaseUtils.DateToString(openTime).substring(0, 10))) {
            posReports[posReport.posGuid!!] = posReport.data!!
        }
        // The own report is written last, so it replaces any stored peer entry under the same POS
        // id.
        posReports[appState.settings.posId!!] = getReport()!!
        posResponder.send(PosEvent(ev = PosEventName.pos_report, report = PosEventReport(posList = posReports)))
    }

    // Fetches the POS reports map from the master at <master>:8800/posreport/all.
    private fun fetchHostPosReport(): HashMap<String, String>? {
        val master = appState.master
        if (master.isNullOrEmpty()) {
            Timber.w("fetchHostPosReport: no master set")
            return null
        }
        // Returns null for a non-success HTTP status, an empty body or any exception, which sends
        // posReport to its local fallback. use closes the response on every path.
        return try {
            appState.httpClient.newCall(
                okhttp3.Request.Builder()
                    .url("http://$master:8800/posreport/all")
                    .method("GET", null)
                    .build()
            ).execute().use { response ->
                if (!response.isSuccessful) {
                    Timber.w("fetchHostPosReport: HTTP ${response.code}")
                    return null
                }
                val body = response.body?.string() ?: return null
                gson.fromJson(body, hashMapOf<String, String>().javaClass)
            }
        } catch (e: Exception) {
            Timber.e(e, "fetchHostPosReport")
            null
        }
    }

    /**
     * Holds the connection of the request in progress so jsonAbort can disconnect it. Only one
     * request is tracked, so a second concurrent call replaces the reference.
     */
    private var conn: HttpURLConnection? = null
    /**
     * Relays an HTTP request from the front end and always replies with one json_request event:
     * the response body as UTF-8 text, or null data on any failure, including error statuses,
     * because inputStream throws for them.
     */
    override fun jsonRequest(msg: HWMessage, posResponder: IPosResponder) {
        val u: URL
        val con: HttpURLConnection
        // Tags this thread's network traffic for Android traffic statistics. Every exit path
        // clears the tag.
        TrafficStats.setThreadStatsTag(0)
        try {
            u = URL(msg.url!!)
            con = u.openConnection() as HttpURLConnection
        } catch (e: Exception) {
            Timber.e(e, "jsonRequest: openConnection")
            TrafficStats.clearThreadStatsTag()
            posResponder.send(PosEvent(ev = PosEventName.json_request, data = null))
            return
        }
        conn = con
        try {
            con.requestMethod = msg.action!!
            con.setRequestProperty("Accept", "application/json")
            for (key in msg.headers!!.keys) {
                con.setRequestProperty(key, msg.headers!![key])
            }
            con.doInput = true
            con.useCaches = false

            // A body is written only for non-GET methods with non-empty data, and doOutput is set
            // just before the stream opens.
            if (msg.action != "GET" && !msg.data.isNullOrEmpty()) {
                con.doOutput = true
                con.outputStream.use {
                    val content = msg.data!!.toByteArray(Charsets.UTF_8)
                    it.write(content, 0, content.size)
                }
            }

            // Reading responseCode sends the request and waits for the status, so the request is
            // actually sent here.
            Timber.i("Response: ${con.responseCode}")

            val input = con.inputStream.use {
                it.readBytes()
            }
            val response = String(input, Charsets.UTF_8)

            Timber.i("Result: $response")

            posResponder.send(PosEvent(ev = PosEventName.json_request, data = response))
        } catch (e: ConnectException) {
            Timber.w("jsonRequest: " + e.message)
            posResponder.send(PosEvent(ev = PosEventName.json_request, data = null))
        } catch (e: Exception) {
            Timber.e(e, "jsonRequest")
            posResponder.send(PosEvent(ev = PosEventName.json_request, data = null))
        } finally {
            // Reading the error stream to the end lets the connection finish cleanly before
            // disconnect. Errors here are ignored.
            try {
                con.errorStream?.use { it.readBytes() }
            } catch (e: Exception) {
                // draining the error stream is best-effort
            }
            con.disconnect()
            conn = null
            TrafficStats.clearThreadStatsTag()
        }
    }

    /**
     * Disconnecting from another thread makes the pending read in jsonRequest throw, and the
     * caller then gets a null json_request reply.
     */
    override fun jsonAbort(msg: HWMessage, posResponder: IPosResponder) {
        conn?.disconnect()
    }

    /**
     * Receives a transaction relayed from another terminal, as {receipt, orderData}: it saves the
     * order, refreshes the order screens and prints the kitchen slips. The return value is the
     * receipt JSON, or an {"error":...} object, and no exception leaves the method.
     */
    override fun postTransaction(trStr: String): String? {
        Timber.d("postTransaction: START, input length=%d", trStr.length)
        return try {
            Timber.d("postTransaction: parsing JSON")
            val receipt = JsonParser.parseString(trStr).asJsonObject
            Timber.d("postTransaction: extracting receipt")
            // A payload without a receipt object returns an error JSON at once, and nothing is
            // saved.
            val root = receipt.get("receipt")?.asJsonObject ?: run {
                Timber.e("postTransaction: 'receipt' field missing or null")
                return "{\"error\":\"receipt field missing\"}"
            }
            val orderNumber = root.get("orderNumber")?.asLong ?: 0L
            Timber.d("postTransaction: orderNumber=%d", orderNumber)
            val receiptNumber = root.get("receiptNumber")?.asLong ?: 0L
            val timestamp = root.get("timestamp")?.asString ?: ""
            Timber.d("postTransaction: saving order receiptNumber=%d timestamp=%s", receiptNumber, timestamp)
            appState.database.SaveOrder(orderNumber, receiptNumber, timestamp, gson.toJson(receipt.get("orderData")))
            Timber.d("postTransaction: handleOrderScreenState")
            handleOrderScreenState()
            Timber.d("postTransaction: starting processPosActions thread")
            // Kitchen printing runs on its own thread, so the sender gets its reply without
            // waiting for printers. Only KITCHEN_PRINT runs, so the drawer and receipt printer
            // aren't touched here.
            thread(start = true, name = "mando-posActions") {
                try {
                    processPosActions(null, root, arrayOf("KITCHEN_PRINT"))
                } catch (e: Exception) {
                    Timber.e(e, "postTransaction: processPosActions FAILED")
                }
            }
            Timber.i("postTransaction: SUCCESS orderNumber=%d", orderNumber)
            gson.toJson(root)
        } catch (e: Exception) {
            // Double quotes in the message become single quotes so the hand-built error string
            // stays valid JSON.
            Timber.e(e, "postTransaction: FAILED at some step")
            "{\"error\":\"${e.message?.replace("\"", "'")}\"}"
        }
    }

    override fun readWeight(msg: HWMessage, posResponder: IPosResponder) {
        val x = Scale.getWeight()
        posResponder.send(PosEvent(ev = PosEventName.weight, data = x))
    }

    override fun readBetting(msg: HWMessage, posResponder: IPosResponder) {
        posResponder.send(PosEvent(ev = PosEventName.betting, data = Betting.read()))
    }

    /**
     * Same snapshot as getInfo but with no dialogs: when tables are offline or fetching fails,
     * tables is just empty.
     */
    override fun info(): String {
        var tables: ArrayList<DbTable> = ArrayList()
        if (!appState.tablesOffline) {
            try {
                tables = appState.database.allTables
            } catch (e: Exception) {
                Timber.w(e, "info: getAllTables fail")
            }
        }
        return gson.toJson(buildInfoEvent(tables))
    }

    override fun ordersAll(): String = gson.toJson(appState.database.orders())

    override fun ordersNumber(): String = CounterUtils.GetNext(appState.database, "ORDERS").toString()

    /**
     * Gson turns untyped JSON numbers into Double, so orderNum 17 arrives as 17.0 and is stored as
     * 17. Missing fields default to 0 or "".
     */
    override fun ordersAdd(json: String) {
        val map = gson.fromJson(json, HashMap::class.java) as HashMap<String, Any?>
        appState.database.SaveOrder(
            (map["orderNum"] as Double?)?.toLong() ?: 0L,
            (map["receiptNumber"] as Double?)?.toLong() ?: 0L,
            map["created"] as String? ?: "",
            map["json"] as String? ?: ""
        )
        refreshInfo()
        handleOrderScreenState()
    }

    override fun ordersClearAll() {
        appState.database.clearAllOrders()
        refreshInfo()
        handleOrderScreenState()
    }

    override fun ordersClearOne(num: Long) {
        appState.database.clearOrder(num)
        refreshInfo()
        handleOrderScreenState()
    }

    override fun tablesAll(): String = gson.toJson(appState.database.allTables)

    /**
     * An empty locked value counts as no lock. Only a real lock name refreshes the front end,
     * since fetching with a lock name changes table state.
     */
    override fun tablesGet(json: String): String {
        val map = gson.fromJson(json, HashMap::class.java) as HashMap<String, Any?>
        var locked = map["locked"] as String?
        if (locked == "") locked = null
        val table = appState.database.getTable(map["table"] as String, locked)
        if (locked != null) {
            refreshInfo()
        }
        return gson.toJson(table)
    }

    override fun tablesUpdate(json: String, broadcast: Boolean): String {
        val map = gson.fromJson(json, HashMap::class.java) as HashMap<String, Any?>
        if (map["state"] == "empty") {
            tableEmptyCore(map["table"] as String, (map["json"] as? String) ?: "{}", broadcast)
        } else {
            // Every field except locked must be present. A missing number makes the Double cast
            // throw, and number 3 arrives as 3.0 and is stored as 3.
            tableStoreCore(
                map["timestamp"] as String,
                (map["number"] as Double).toLong(),
                map["table"] as String,
                map["cashier"] as String,
                map["state"] as String,
                map["locked"] as String?,
                map["json"] as String,
                broadcast
            )
        }
        refreshInfo()
        return "true"
    }

    override fun tablesDelete(json: String): String {
        val map = gson.fromJson(json, HashMap::class.java) as HashMap<String, Any?>
        val table = tableCloseCore(map["table"] as String)
        refreshInfo()
        return gson.toJson(table)
    }

    override fun tablesLockOp(json: String, broadcast: Boolean) {
        val map = gson.fromJson(json, HashMap::class.java) as HashMap<String, Any?>
        tableLockCore(map["table"] as String, map["name"] as String, broadcast)
        refreshInfo()
    }

    override fun tablesUnlockOp(json: String, broadcast: Boolean) {
        val map = gson.fromJson(json, HashMap::class.java) as HashMap<String, Any?>
        tableUnlockCore(map["table"] as String, broadcast)
        refreshInfo()
    }

    /**
     * Dispatches on the method field. info and list return business day rows as JSON, and open and
     * close change the day, broadcast when asked, reload the GUI, and return null. Unparseable
     * JSON returns null from Gson, which becomes an empty map and takes the list branch.
     */
    override fun businessDay(json: String, broadcast: Boolean): String? {
        val map = (gson.fromJson(json, HashMap::class.java) as? HashMap<String, Any?>) ?: HashMap()
        when (map["method"] as String?) {
            "info" -> return gson.toJson(
                appState.database.queryWithResultList("SELECT * FROM BUSINESSDAY ORDER BY Id")
            )
            "open" -> {
                appState.database.openBusinessDay(map["timestamp"] as String? ?: "", map["guid"] as String? ?: "", map["json"] as String? ?: "")
                if (broadcast && appState.settings.posNetwork) {
                    appState.posNetwork?.businessDay("open", map["timestamp"] as String? ?: "", map["guid"] as String? ?: "", map["json"] as String? ?: "")
                }
                refreshInfo()
                Actions(appState).reloadGui()
                return null
            }
            "close" -> {
                appState.database.closeBusinessDay(map["timestamp"] as String? ?: "", map["guid"] as String? ?: "", map["json"] as String? ?: "")
                if (broadcast && appState.settings.posNetwork) {
                    appState.posNetwork?.businessDay("close", map["timestamp"] as String? ?: "", map["guid"] as String? ?: "", map["json"] as String? ?: "")
                }
                Actions(appState).reloadGui()
                return null
            }
            null, "list", "" -> return gson.toJson(
                appState.database.queryWithResultList("SELECT Guid AS guid, OpenTime AS open_time, CloseTime AS close_time FROM BUSINESSDAY ORDER BY Id")
            )
            else -> return null
        }
    }

    /**
     * Reconciles local logins with a peer's cashier list. For example, local [A, B] and incoming
     * [B, C] log C in and log A out. Matched entries are removed from the list the database
     * returned, so only missing ones are left for the logout pass.
     */
    override fun syncCashiers(json: String, broadcast: Boolean) {
        val array = gson.fromJson(json, List::class.java) as List<String>
        val current = appState.database.cashiers
        for (cashier in array) {
            val ix = current.indexOf(cashier)
            if (ix >= 0) {
                current.remove(cashier)
            } else {
                Timber.i("logging in cashier $cashier")
                appState.database.Login(cashier, "PEER NETWORK LOGIN", 0, System.currentTimeMillis())
            }
        }
        for (cashier in current) {
            Timber.i("Logging out cashier $cashier")
            appState.database.Logout(cashier, "PEER NETWORK LOGIN", 0, System.currentTimeMillis())
        }
        if (broadcast && appState.settings.posNetwork) {
            appState.posNetwork?.syncCashiers()
        }
        refreshInfo()
    }

    /**
     * Throws when no business day is open. The reports are those stored for the date made from the
     * first ten characters of openTime's string.
     */
    override fun posReportShow(): String {
        val businessDay = appState.database.businessDay
            ?: throw Exception("businessday not open")
        val query = DatabaseUtils.DateToString(businessDay.openTime!!).substring(0, 10)
        return gson.toJson(appState.database.GetPosReports(query))
    }

    /**
     * Unlike posReport, this returns an error JSON when no day is open and skips stored rows with
     * a null guid or data. The own report replaces any stored entry with the same POS id.
     */
    override fun posReportAll(): String {
        val businessDay = appState.database.businessDay
            ?: return "{\"error\":\"businessday not open\"}"
        val query = DatabaseUtils.DateToString(businessDay.openTime!!).substring(0, 10)
        val posReports = HashMap<String, String>()
        for (posReport in appState.database.GetPosReports(query)) {
            if (posReport.posGuid != null && posReport.data != null) {
                posReports[posReport.posGuid!!] = posReport.data!!
            }
        }
        // Own local POS report
        val own = getReport()
        val posId = appState.settings.posId
        if (posId != null && own != null) posReports[posId] = own
        return gson.toJson(posReports)
    }

    /**
     * Returns the inputs of the report lookup together with every PosReports row, so it can be
     * seen why a date query finds no reports.
     */
    override fun posReportDebug(): String {
        val bd = appState.database.businessDay
        val date = bd?.openTime?.let { DatabaseUtils.DateToString(it).substring(0, 10) }
        val reports = if (date != null) appState.database.GetPosReports(date) else emptyList()
        val all = appState.database.queryWithResultList("SELECT * FROM PosReports ORDER BY Id")
        return gson.toJson(mapOf(
            "queryDate" to date,
            "businessDayGuid" to bd?.guid,
            "businessDayOpen" to (bd?.openTime != null),
            "posId" to appState.settings.posId,
            "reportsForDate" to reports,
            "reportsCount" to reports.size,
            "allPosReportRows" to all
        ))
    }

    /**
     * The report is saved only with a POS guid, a business day guid and a date. Otherwise it is
     * dropped without any log.
     */
    override fun posReportUpdate(json: String) {
        val posReport = gson.fromJson(json, IPosReport::class.java)
        if (posReport.PosGuid != null && posReport.BusinessdayGuid != null && posReport.Date != null) {
            appState.database.SavePosReport(posReport.PosGuid!!, posReport.BusinessdayGuid!!, posReport.Date!!, posReport.State, posReport.Time, posReport.Data)
        }
    }

    override fun statusJson(): String = gson.toJson(generateStatusResponse(appState))

    override fun params(): String {
        val pricing = Settings.pricingAsString(appState.database)
        return pricing ?: "{}"
    }

    override fun telemetry(): String {
        val telemetry = Telemetry(appState.settings, appState.context)
        val r = telemetry.getSystemInfo()
        telemetry.getAppInfo(r, appState)
        return gson.toJson(r)
    }

    override fun nightly() {
        Nightly(appState).executeNightlyTasks()
    }

    /**
     * Same flow as the FETCH parameter request, but it reports the result as a boolean instead of
     * sending notifications.
     */
    override fun reconfigure(): Boolean {
        if (!Nightly(appState).configure(appState.settings.posId!!)) return false
        appState.reconfigure()
        appState.reloadWebView()
        return true
    }

    override fun cleanup() {
        appState.database.cleanup()
    }

    override fun vacuum() {
        appState.database.vacuum()
    }

    override fun message(type: String, title: String, content: String) {
        appState.posMessage(type, title, content)
    }

    /**
     * The database directory is taken as the parent of the named database file's path.
     */
    private fun dbDir(): File? = appState.context.getDatabasePath("agent.sqlite3").parentFile

    private fun logDir(): File? = appState.context.getExternalFilesDir(null)

    /**
     * Size and modified time come from File. For a missing file, both are 0.
     */
    private fun fileInfo(f: File, category: String): Map<String, Any> =
        mapOf("name" to f.name, "path" to f.absolutePath, "category" to category, "size" to f.length(), "modified" to f.lastModified())

    /**
     * Lists plain files only, not directories: files under the database directory are labelled
     * database, and files under external files are labelled log or file by their extension.
     */
    override fun appFiles(): String {
        val list = ArrayList<Map<String, Any>>()
        dbDir()?.listFiles()?.filter { it.isFile }?.forEach { list.add(fileInfo(it, "database")) }
        logDir()?.listFiles()?.filter { it.isFile }?.forEach { list.add(fileInfo(it, if (it.name.endsWith(".log")) "log" else "file")) }
        return gson.toJson(list)
    }

    /**
     * Accepts either a bare path or a JSON object. The object's data, path and dir keys are tried
     * in that order, so {"path":"/a","dir":"/b"} gives "/a". Blank input or a blank value gives
     * null.
     */
    private fun parseDirArg(json: String): String? {
        val s = json.trim()
        if (s.isEmpty()) return null
        if (!s.startsWith("{")) return s // bare path string
        val map = gson.fromJson(s, HashMap::class.java) as? HashMap<String, Any?> ?: return null
        val p = (map["data"] ?: map["path"] ?: map["dir"])?.toString()
        return if (p.isNullOrBlank()) null else p
    }

    // Lists any directory; an empty argument lists the app's own files (appFiles).
    fun listDir(json: String): String {
        val path = parseDirArg(json) ?: return appFiles()
        // Canonicalising resolves ".." and symlinks first, so the listing and the returned paths
        // show the real location.
        val dir = File(path).canonicalFile
        if (!dir.exists() || !dir.isDirectory) throw Exception("not a directory: ${dir.absolutePath}")
        val list = ArrayList<Map<String, Any>>()
        dir.listFiles()?.forEach { f ->
            val category = if (f.isDirectory) "dir" else if (f.name.endsWith(".log")) "log" else "file"
            list.add(mapOf(
                "name" to f.name,
                "path" to f.absolutePath,
                "category" to category,
                "isDir" to f.isDirectory,
                "size" to if (f.isFile) f.length() else 0L,
                "modified" to f.lastModified()
            ))
        }
        return gson.toJson(list)
    }

    /**
     * Reports total, free and usable bytes for each app storage area. An area whose directory is
     * null is left out.
     */
    override fun diskSpace(): String {
        val list = ArrayList<Map<String, Any>>()
        fun add(label: String, dir: File?) {
            if (dir == null) return
            list.add(mapOf(
                "label" to label,
                "path" to dir.absolutePath,
                "total" to dir.totalSpace,
                "free" to dir.freeSpace,
                "usable" to dir.usableSpace,
            ))
        }
        add("internal", appState.context.filesDir)
        add("databases", dbDir())
        add("external", logDir())
        return gson.toJson(list)
    }

    // Resolves a path to its canonical form and requires it to lie inside one of the app's own directories.
    private fun requireAppFile(path: String): File {
        // Both sides are canonicalised before comparing. Adding the separator means a root itself
        // and sibling names such as "files2" next to "files" don't match, and "/root/a/../../x"
        // resolves outside the root and is rejected.
        val f = File(path).canonicalFile
        val roots = listOfNotNull(appState.context.filesDir, dbDir(), logDir())
            .map { it.canonicalFile.path }
        if (roots.none { f.path.startsWith(it + File.separator) }) {
            throw Exception("path outside app directories: $path")
        }
        return f
    }

    // Resolves a path to its canonical form without restricting its location.
    private fun resolvePath(path: String): File = File(path).canonicalFile

    /**
     * deleted is false when the path doesn't exist or is a directory, and such a path isn't an
     * error.
     */
    override fun removeFile(path: String): String {
        val f = requireAppFile(path)
        val deleted = f.exists() && f.isFile && f.delete()
        return gson.toJson(mapOf("path" to f.absolutePath, "deleted" to deleted))
    }

    override fun sqlSelect(sql: String): String {
        return gson.toJson(appState.database.queryWithResultList(sql))
    }

    /**
     * The statement runs through the query method, and any rows it yields are discarded. The reply
     * is fixed and doesn't report affected rows.
     */
    override fun sqlExec(sql: String): String {
        appState.database.queryWithResultList(sql)
        return "{\"ok\":true}"
    }

    /**
     * Reads the most recently modified mando_*.log file. Zero or a negative count means 500 lines,
     * and the whole file is read before the tail is taken.
     */
    override fun logContents(lines: Int): String {
        val dir = logDir() ?: return ""
        val logs = dir.listFiles { f -> f.isFile && f.name.startsWith("mando_") && f.name.endsWith(".log") } ?: return ""
        val newest = logs.maxByOrNull { it.lastModified() } ?: return ""
        val n = if (lines > 0) lines else 500
        return newest.readLines().takeLast(n).joinToString("\n")
    }

    /**
     * Each part is embedded as parsed JSON when it parses, and otherwise as a plain string
     * property, so one bad part doesn't stop the combined report.
     */
    override fun health(): String {
        val out = com.google.gson.JsonObject()
        fun put(key: String, json: String) {
            try { out.add(key, com.google.gson.JsonParser.parseString(json)) } catch (e: Exception) { out.addProperty(key, json) }
        }
        put("telemetry", telemetry())
        put("peripherals", peripheralsStatus())
        put("network", networkStatus())
        put("dbIntegrity", dbIntegrity())
        return gson.toJson(out)
    }

    /**
     * Every field may be null when the message queue or the POS network isn't set up. Gson leaves
     * null map values out by default.
     */
    override fun networkStatus(): String {
        val pn = appState.posNetwork
        return gson.toJson(mapOf(
            "mqConnected" to appState.mq?.getStatus(),
            "mqNode" to appState.mq?.getConnectedNode(),
            "master" to appState.master,
            "host" to pn?.host,
            "running" to pn?.running,
            "activePeers" to pn?.activePeers(),
            "peers" to pn?.getPeerList()?.values,
            "networkType" to appState.settings.posData?.pos?.network_type,
        ))
    }

    /**
     * Sends a HEAD request and counts any HTTP response, even 404 or 500, as reachable. ms is the
     * elapsed time either way.
     */
    override fun netProbe(url: String): String {
        val started = System.currentTimeMillis()
        return try {
            val req = okhttp3.Request.Builder().url(url).head().build()
            appState.httpClient.newCall(req).execute().use { resp ->
                gson.toJson(mapOf(
                    "url" to url,
                    "reachable" to true,
                    "status" to resp.code,
                    "ms" to (System.currentTimeMillis() - started)
                ))
            }
        } catch (e: Exception) {
            gson.toJson(mapOf(
                "url" to url,
                "reachable" to false,
                "error" to (e.message ?: "error"),
                "ms" to (System.currentTimeMillis() - started)
            ))
        }
    }

    /**
     * Each device is probed on its own, so a failing printer, terminal, scale or betting reader
     * shows as null without hiding the others.
     */
    override fun peripheralsStatus(): String {
        val printer = try { PeripheralManager.printerStatus() } catch (e: Exception) { null }
        val terminal = try { terminalStatus() } catch (e: Exception) { null }
        val scale = try { Scale.getWeight() } catch (e: Exception) { null }
        val betting = try { Betting.read() } catch (e: Exception) { null }
        return gson.toJson(mapOf("printer" to printer, "terminal" to terminal, "scale" to scale, "betting" to betting))
    }

    /**
     * Empty text prints a default page with the current time and POS id. "RECEIPT" doesn't match a
     * kitchen name, so it goes to the main printer.
     */
    override fun printTest(text: String): String {
        val body = if (text.isEmpty()) {
            val now = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(java.util.Date())
            "*** LANDEVAN TESTITULOSTE ***\n$now\nPOS: ${appState.settings.posId ?: ""}\n<FEED5><PARTIALCUT>"
        } else text
        printString("RECEIPT", body, false)
        return "{\"printed\":true}"
    }

    /**
     * A responder that drops every event, used when admin calls run without a connected front end.
     */
    private val noopPosResponder = object : IPosResponder {
        override fun send(event: PosEvent, disable_debug: Boolean) {}
    }

    /**
     * Returns straight away after starting the operation. Terminal events then go to the live
     * front end if there is one, and are dropped otherwise.
     */
    override fun eftOperationOp(operation: String): String {
        if (PeripheralManager.getPayment("") == null) return "{\"error\":\"no payment terminal\"}"
        val ctx = appState._getPosResponder() ?: noopPosResponder
        eftOperationCore(operation, null, null, null, ctx)
        return gson.toJson(mapOf("triggered" to true, "operation" to operation))
    }

    override fun eftRestart(): String {
        if (PeripheralManager.getPayment("") == null) return "{\"error\":\"no payment terminal\"}"
        eftSetStateCore("restart", appState._getPosResponder())
        return "{\"restarted\":true}"
    }

    /**
     * Unlike drawer(), appState.openCashDrawer runs even when printer drawer control is off. Only
     * the printer pulse depends on that setting.
     */
    override fun drawerOpen(): String {
        return try {
            if (PeripheralManager.drawerControl(PeripheralManager.PrintingDestination.PRINTER)) {
                PeripheralManager.printString(PeripheralManager.PrintingDestination.PRINTER, "<DRAWER>", false)
            }
            appState.openCashDrawer()
            "{\"opened\":true}"
        } catch (e: Exception) {
            Timber.e(e, "drawerOpen")
            gson.toJson(mapOf("opened" to false, "error" to (e.message ?: "error")))
        }
    }

    /**
     * Sends the text through the display's "text" operation. With no display configured, it still
     * reports sent=true.
     */
    override fun displayTest(text: String): String {
        return try {
            PeripheralManager.customerDisplay?.operation("text", HWMessage("display", data = text))
            "{\"sent\":true}"
        } catch (e: Exception) {
            Timber.e(e, "displayTest")
            gson.toJson(mapOf("sent" to false, "error" to (e.message ?: "error")))
        }
    }

    override fun diskReclaim(emergency: Boolean): String {
        // Frees disk space in the app's external files directory.
        val path = appState.context.getExternalFilesDir(null)?.absolutePath ?: return "{\"error\":\"no external files dir\"}"
        val freed = net.landevan.pos.common.Actions(appState).reclaimDiskSpace(path, emergency)
        return gson.toJson(mapOf("freedBytes" to freed))
    }

    override fun dbIntegrity(): String {
        return gson.toJson(appState.database.queryWithResultList("PRAGMA quick_check"))
    }

    /**
     * The size is -1 if reading the length throws. A path to a missing file reports 0.
     */
    override fun dbBackup(): String {
        val path = appState.database.backup() ?: return "{\"error\":\"backup failed\"}"
        val size = try { File(path).length() } catch (e: Exception) { -1L }
        return gson.toJson(mapOf("path" to path, "size" to size))
    }

    /**
     * A relative name is resolved against the external files directory, or the database directory
     * when that is null, and must still pass the app-directory check before the restore runs.
     */
    override fun dbRestore(filename: String): String {
        val path = if (File(filename).isAbsolute) filename
            else File(logDir() ?: dbDir(), filename).absolutePath
        val file = requireAppFile(path)
        if (!file.exists()) throw Exception("backup not found: $filename")
        net.landevan.pos.common.Tasks.restoreBackup(appState, file)
        return gson.toJson(mapOf("restored" to true, "path" to file.absolutePath, "note" to "app restart recommended"))
    }

    /**
     * Writes decoded base64 bytes to a path inside the app directories, creating parent folders
     * and replacing any existing content.
     */
    override fun filePut(json: String): String {
        val map = gson.fromJson(json, HashMap::class.java) as HashMap<String, Any?>
        val path = map["path"] as String? ?: throw Exception("missing path")
        val file = requireAppFile(path)
        val bytes = android.util.Base64.decode(map["base64"] as String? ?: "", android.util.Base64.DEFAULT)
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        return gson.toJson(mapOf("path" to file.absolutePath, "written" to bytes.size))
    }

    // Reads a file by path inside the app directories and returns it base64-encoded.
    fun fileGet(json: String): String {
        // Unparseable or null JSON makes the cast return null, so the call fails with "missing
        // body".
        val map = gson.fromJson(json, HashMap::class.java) as? HashMap<String, Any?> ?: throw Exception("missing body")
        val path = map["path"] as String? ?: throw Exception("missing path")
        val file = requireAppFile(path)
        if (!file.exists() || !file.isFile) throw Exception("not a file: ${file.absolutePath}")
        val bytes = file.readBytes()
        return gson.toJson(mapOf(
            "path" to file.absolutePath,
            "base64" to android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP),
            "size" to bytes.size
        ))
    }

    override fun deviceRestart() = appState.deviceRestart()

    override fun deviceShutdown() = appState.deviceShutdown()

    // Returns posData with auth tokens and the admin password masked.
    override fun configGet(): String {
        // Works on a JSON tree built from posData, so masking changes only the returned text and
        // leaves the settings object as it is. Only keys that are present and non-null are
        // replaced with "***".
        val element = com.google.gson.JsonParser.parseString(gson.toJson(appState.settings.posData))
        if (element.isJsonObject) {
            val root = element.asJsonObject
            root.getAsJsonObject("tokens")?.let { tokens ->
                for (key in listOf("auth", "hub", "npay")) {
                    if (tokens.has(key) && !tokens.get(key).isJsonNull) tokens.addProperty(key, "***")
                }
                tokens.getAsJsonObject("intellipocket")?.let { ip ->
                    for (key in listOf("api_key", "api_secret")) {
                        if (ip.has(key) && !ip.get(key).isJsonNull) ip.addProperty(key, "***")
                    }
                }
            }
            root.getAsJsonObject("pos")?.getAsJsonObject("postype")?.getAsJsonObject("data")?.let { data ->
                if (data.has("admin_password") && !data.get("admin_password").isJsonNull) {
                    data.addProperty("admin_password", "***")
                }
            }
        }
        return gson.toJson(element)
    }

    /**
     * The ISO string uses the device's default time zone. uptimeMillis counts from boot, including
     * deep sleep.
     */
    override fun deviceTime(): String {
        val now = System.currentTimeMillis()
        return gson.toJson(mapOf(
            "epochMillis" to now,
            "iso" to java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(java.util.Date(now)),
            "timezone" to java.util.TimeZone.getDefault().id,
            "uptimeMillis" to android.os.SystemClock.elapsedRealtime()
        ))
    }

    // Returns the last 2000 lines of a log file inside the app directories.
    override fun logGet(filename: String): String {
        // A relative name is resolved against the external files directory before the check. A
        // missing file or a directory returns "" instead of throwing.
        val dir = logDir() ?: return ""
        val path = if (File(filename).isAbsolute) filename else File(dir, filename).absolutePath
        val file = requireAppFile(path)
        if (!file.exists() || !file.isFile) return ""
        return file.readLines().takeLast(2000).joinToString("\n")
    }
}
