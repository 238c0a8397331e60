/*
 * Handles the commands the POS front end sends as HWMessage objects and answers each through an
 * IPosResponder as JSON built with one shared Gson. start() must run before any handler, because
 * it assigns the lateinit db that almost every method reads. The main path is saveTransaction: it
 * stores the transaction and its sales rows, runs day, cashier and table follow-up by type,
 * carries out the receipt's print and drawer actions, sends a fresh info snapshot and transmits in
 * the background. Two fields carry state between calls: currentPayment links eft() to the
 * OnPaymentEvent callbacks, and conn links jsonRequest to jsonAbort. When settings.posNetwork is
 * on, many handlers repeat their local database change on the POS network object.
 */
package net.landevan.pos

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.sentry.core.Sentry
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.concurrent.thread
import kotlin.math.abs
import net.landevan.pos.data.DbOrder
import net.landevan.pos.data.DbTable
import net.landevan.pos.data.EftResponse
import net.landevan.pos.data.EftStatus
import net.landevan.pos.data.GetInfoResponse
import net.landevan.pos.data.HWMessage
import net.landevan.pos.data.IBusinessDay
import net.landevan.pos.data.IPosResponder
import net.landevan.pos.data.TransactionList
import net.landevan.pos.eft.OnPaymentEvent
import net.landevan.pos.eft.PaymentApi
import net.landevan.pos.eft.PaymentData
import net.landevan.pos.eft.PaymentPhase
import net.landevan.pos.peripherals.EscPos
import net.landevan.pos.peripherals.PeripheralManager
import net.landevan.pos.platform.DialogBuilder
import net.landevan.pos.platform.PosDatabase
import net.landevan.pos.runtime.module.Telemetry
import net.landevan.pos.runtime.module.Update
import net.landevan.pos.utils.CounterUtils
import net.landevan.pos.utils.RetryableDialogException
import timber.log.Timber

/**
 * Implements OnPaymentEvent so that eft() can register this instance as the payment listener; a
 * single instance holds the payment state and HTTP connection state for every request it serves.
 */
class PosServices(private val appState: AppState ) : OnPaymentEvent {
    /**
     * Assigned only in start(); a handler that touches db before start() has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var db: IPosDatabase
    /**
     * Payment in progress, set by eft(); the three OnPaymentEvent overrides read it with !!, so a
     * callback that arrives before any eft() call throws NullPointerException.
     */
    private var currentPayment: PaymentData ? = null
    /**
     * Connection of the latest jsonRequest, kept in a field so that jsonAbort can disconnect it
     * from a separate call; it is reset to null when the request ends either way.
     */
    private var conn:HttpURLConnection? = null

    /**
     * Looks up the payment peripheral under an empty name on every call; the !! turns a missing
     * terminal into a NullPointerException, which the eft handlers catch, while terminalStatus
     * checks for null first to avoid it.
     */
    fun PaymentApi(): PaymentApi {
        return PeripheralManager.getPayment("")!!
    }

    /**
     * Must run before any handler, since this is the only place db is filled from appState.
     */
    fun start() {
        Timber.i("PosServices starting")
        db = appState.getDatabase()
    }

    fun pause() {
    }

    fun resume() {
    }

    fun stop() {
        Timber.i("PosServices stopping")
        Timber.i("PosServices stopped")
    }

    /**
     * All replies go through this Gson; Date values are written with the pattern shown, which ends
     * in an ISO 8601 zone offset (X).
     */
    private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssX").create()

    /**
     * Passes the message's operation name, or ?? when it has none, to the customer display; when
     * no display is configured nothing happens. The socket argument is not used.
     */
    fun customerDisplay(msg: HWMessage, socket: IPosResponder) {
        val operation = msg.operation ?: "??"
        val c = PeripheralManager.getCustomerDisplay()

        c?.operation(operation, msg)
    }

    /**
     * Logs the text, then routes it by name: KITCHEN_PRINT2 goes to KITCHEN2, while an empty or
     * unknown name such as BAR goes to the main PRINTER. Print errors are only logged, so callers
     * never see a failure.
     */
    fun printString(name: String, s: String, drawer: Boolean) {
        try {
            Timber.i("--- PRINT TEXT $name ---")
            Timber.i(s)
            Timber.i("--- PRINT TEXT $name ---")

            val dest = when (name) {
                "KITCHEN", "KITCHEN1", "KITCHEN_PRINT1"-> PeripheralManager.PrintingDestination.KITCHEN1
                "KITCHEN2", "KITCHEN_PRINT2"-> PeripheralManager.PrintingDestination.KITCHEN2
                "KITCHEN3", "KITCHEN_PRINT3"-> PeripheralManager.PrintingDestination.KITCHEN3
                else -> PeripheralManager.PrintingDestination.PRINTER
            }

            PeripheralManager.printString(dest, s, drawer)
        } catch(e:Exception) {
            Timber.e(e, "Cannot print")
        }
    }

    /**
     * Runs the receipt's posActions in order. OPEN_DRAWER only sets a flag that rides along with
     * the next print, so the drawer opens together with a receipt. If no receipt printed, drawer()
     * opens it on its own at the end. A second PRINT_RECEIPT first loops on the cut-paper dialog.
     */
    private fun processPosActions(msg: HWMessage, receipt: JsonObject) {
        val actions = receipt["posActions"].asJsonArray
        var drawer = false
        var printed = false
        var defaultPrinted = ""

        for (act in actions) {
            // Each action must be a JSON object with a name; anything else throws, and the
            // exception reaches saveTransaction's catch.
            val ob = act as JsonObject
            val name = ob["name"].asString

            if (name == "OPEN_DRAWER") {
                drawer = true
            }

            if (name == "PRINT_RECEIPT") {
                // Before a later receipt, every false answer from the dialog reprints the previous
                // receipt text; the loop ends only when the dialog returns true.
                if (printed) {
                    while (true) {
                        // Ask to cut the paper of the previous receipt
                        val cancel = Actions(appState).cutPaperDialog()

                        // Try to print again
                        if (!cancel) printString("", defaultPrinted, drawer)

                        // Until the dialog returns true
                        if (cancel) {
                            break
                        }
                    }
                }

                // The drawer flag is used by this print and then cleared, so it fires once.
                // Example: actions [OPEN_DRAWER, PRINT_RECEIPT A, PRINT_RECEIPT B] open the drawer
                // with A only.
                printed = true
                defaultPrinted = getReceiptByName(receipt, ob["data"].asString)
                printString("", defaultPrinted, drawer)
                drawer = false
            }

            // The data name serves both as printer route and as printable key: KITCHEN2 selects
            // the KITCHEN2 destination and the printable stored as KITCHEN2. A pending drawer flag
            // is passed along but not cleared.
            if (name == "KITCHEN_PRINT") {
                printString(ob["data"].asString, getReceiptByName(receipt, ob["data"].asString), drawer)
            }
        }

        // The drawer was requested but no receipt was printed to carry it, so it is opened without
        // printing.
        if (!printed && drawer) {
            drawer(msg, null)
        }
    }

    /**
     * Persists a finished transaction and then fans out to follow-up work. With sync set, the
     * caller also gets a tr_save_sync reply of OK or error. Any exception stops the remaining
     * steps, shows an error notification and, with sync, replies error; steps already done are not
     * undone.
     */
    fun saveTransaction(msg: HWMessage,  socket: IPosResponder, sync:Boolean) {
        try {
            Timber.i("saveTransaction")
            val txStr = msg.data!!
            val tx = JsonParser.parseString(txStr).asJsonObject
            // The receipt number falls back to 0 when the field is missing or JSON null, e.g.
            // {"receiptNumber":null} gives 0.
            val rNum = tx["receiptNumber"]?.takeIf { !it.isJsonNull }?.asLong ?: 0L

            // The !! checks mean a message without created, type, cashier, voided or total throws
            // before anything is stored.
            db.saveTransaction(msg.created!!, rNum, msg.type!!, msg.cashier!!, txStr, msg.businessDay, msg.voided!!, msg.total!!, 0)
            appState.getMq()?.publishLog("KUITTI [${rNum}] ${msg.type} S:${msg.total} V:${msg.voided}")

            // Each sales list is optional and is skipped when null; every row is stored with rNum
            // so it can be linked back to this receipt.
            val sales = msg.salesData
            if (sales != null) {
                if(sales.tenders != null) {
                    for (tender in sales.tenders!!) {
                        db.saveTenderSales(
                            tender.businessDay!!,
                            tender.type!!,
                            tender.amount!!,
                            tender.overPay!!,
                            tender.tenderGuid!!,
                            tender.tenderGuid,
                            tender.timestamp!!,
                            rNum
                        )
                    }
                }

                if(sales.dpts != null) {
                    for (dpt in sales.dpts!!) {
                        db.saveDptSales(
                            dpt.businessDay!!,
                            dpt.qty!!,
                            dpt.amount!!,
                            dpt.dptGuid!!,
                            dpt.dptName!!,
                            dpt.timestamp!!,
                            rNum
                        )
                    }
                }

                if(sales.plu != null) {
                    for (plu in sales.plu!!) {
                        db.savePluSales(
                            plu.businessDay!!,
                            plu.qty!!,
                            plu.amount!!,
                            plu.pluGuid!!,
                            plu.pluName!!,
                            plu.timestamp!!,
                            rNum
                        )
                    }
                }

                if(sales.tax != null) {
                    for (tax in sales.tax!!) {
                        db.saveTaxSales(
                            tax.businessDay!!,
                            tax.timestamp!!,
                            rNum,
                            tax.taxPercent!!,
                            tax.amountWithoutTax!!,
                            tax.amountTax!!,
                            tax.amountWithTax!!
                        )
                    }
                }

                // When orderData is present, tx must contain orderNumber, since asLong on a
                // missing field throws; after storing, the order screens get the new order list.
                if(sales.orderData != null) {
                    db.SaveOrder(tx["orderNumber"].asLong, msg.receipt_number, msg.created, gson.toJson(sales.orderData))

                    handleOrderScreenState()
                }
            }

            // Runs only after the transaction and its sales rows are stored; types not listed skip
            // this step.
            when(msg.type) {
                "CLOSE_DAY" -> {
                    closeDay(msg, tx)
                    // The backup gets its own non-daemon thread, so the save path is not held up
                    // by the 10 second wait or by the upload.
                    thread(start = true, isDaemon = false, contextClassLoader = null, name = "mando-backupOnClose", priority = -1, block = {

                        // Upload the database 10 seconds after the day has been closed
                        Thread.sleep(10_000)
                        Actions(appState).uploadDatabase()
                    })
                }
                "OPEN_DAY" -> openDay(msg, tx)
                "CASHIER_LOGOUT" -> cashierLogout(msg, tx)
                "CASHIER_LOGIN" -> cashierLogin(msg, tx)

                "NO_SALE", "CASH_DROP", "SALES", "SETTLEMENT", "PAID_OUT" -> {
                    // Transactions that carry a table close it; a missing or null table field
                    // skips this.
                    tx["table"]?.takeIf { !it.isJsonNull }?.let { table -> saveTableForTransaction(table) }
                }
            }

            // Print and drawer actions run only after all database writes above.
            processPosActions(msg, tx)

            // Sends a fresh info snapshot so the front end sees the new receipt number, tables and
            // orders.
            getInfo(msg, socket)

            // Transmission runs on a background thread; rNum is narrowed to Int, so a value above
            // Int.MAX_VALUE wraps around.
            thread(true, name="mando-TransmitReceipt") {
                val t = Transmit(appState)

                t.transmit(msg.data, rNum.toInt())

                // On a mobile network the report is transmitted as well
                val netType = appState.getSettings().posData?.pos?.network_type
                if (netType == "mobile") {
                    t.transmitReport()
                }
            }

            if(sync) {
                val m = HashMap<String, Any?>()
                m["cmd"] = "tr_save_sync"
                m["data"] = "OK"
                val txString = gson.toJson(m)
                socket.send(txString)
            }
        } catch (e:Exception) {
            Timber.e(e, "cannot save transaction")
            posMessageTextInternal(socket,"error", "Virhe!","Tapahtumaa ei voi tallentaa")

            if(sync) {
                val m = HashMap<String, Any?>()
                m["cmd"] = "tr_save_sync"
                m["data"] = "error"
                val txString = gson.toJson(m)
                socket.send(txString)
            }
        }
    }

    /**
     * Closes the table locally and, on a networked POS, deletes it on the network. Any failure
     * opens a dialog. Choosing offline marks tables offline on a new thread, and retrying calls
     * this method again on a new thread, so the retries go on until one succeeds or the user
     * chooses offline.
     */
    private fun saveTableForTransaction(table: JsonElement) {
        try {
            db.closeTable(table.asString)

            if (appState.getSettings().posNetwork) {
                val posNetwork = appState.getPosNetwork()
                posNetwork?.deleteTable(table.asString)
            }
        }catch (e: Exception) {
            DialogBuilder.AskOfflineDialog(appState, onOffline = {
                thread(name = "mando-SaveTable") { appState.setTablesOffline(true) }
            }, onRetry = {
                Timber.i("retrying")
                thread(name = "mando-SaveTable2") { saveTableForTransaction(table) }
            })
        }
    }

    companion object {
        /**
         * printableList holds [name, text] pairs; with [["RECEIPT","r"],["KITCHEN1","k"]] and data
         * KITCHEN1 the result is k. A missing name logs an error and returns an empty string,
         * which the callers print as is.
         */
        fun getReceiptByName(receipt: JsonObject, data: String): String {
            val array = receipt["printableList"].asJsonArray

            for (elem in array) {
                val ar = elem.asJsonArray

                if (ar[0].asString == data) {
                    return ar[1].asString
                }
            }

            Timber.e("Did not find printable $data")
            return ""
        }
    }

    /**
     * Sends a notification command to the front end. lock, unlock, nfc and complete set the
     * action, while error, success and warning set the type, and any other value becomes info.
     * Progress skips the log publish and is sent with send's second argument set to true,
     * returning early.
     */
    fun posMessageTextInternal(socket:IPosResponder, type: String, title:String, content:String) {
        if (type != "progress") {
            appState.getMq()?.publishLog("VIESTI $title: $content")
        }
        val m = HashMap<String, Any?>()
        m["cmd"] = "notification"
        m["action"] = "SmallBox"
        m["title"] = title

        when(type) {
            "lock" -> { m["action"]="lock"; m["content"]=content; }
            "unlock" -> { m["action"]="lock"; m["content"]=content; }
            "nfc" -> { m["action"]="nfc"; m["content"]=content; }
            "progress" -> { m["action"]="progress"; m["content"]=content; socket.send(gson.toJson(m), true); return; }
            "complete" -> { m["action"]="complete"; m["content"]=content; }
            "error" -> { m["type"]="error"; m["content"]=content; }
            "success" -> { m["type"]="success"; m["content"]=content; }
            "warning" -> { m["type"]="warning"; m["content"]=content; }
            else -> { m["type"]="info"; m["content"]=content; }
        }

        val txString = gson.toJson(m)
        socket.send(txString)

        return
    }

    /**
     * Reads id, name and cashier_num from the receipt's cashier object; a missing field throws,
     * which aborts saveTransaction. After the local login, cashiers are synced across the network
     * when it is enabled.
     */
    private fun cashierLogin(msg: HWMessage, receipt: JsonObject) {
        val cjson = receipt["cashier"].asJsonObject
        val id = cjson["id"].asString
        val name = cjson["name"].asString
        val num = cjson["cashier_num"].asInt
        db.Login(id, name, num, PosDatabase.CurrentDate())

        if (appState.getSettings().posNetwork) {
            val posNetwork = appState.getPosNetwork()
            posNetwork?.syncCashiers()
        }
    }

    /**
     * Mirror image of cashierLogin: it records a logout with the same three fields and then syncs
     * cashiers on a networked POS.
     */
    private fun cashierLogout(msg: HWMessage, receipt: JsonObject) {
        val cjson = receipt["cashier"].asJsonObject
        val id = cjson["id"].asString
        val name = cjson["name"].asString
        val num = cjson["cashier_num"].asInt

        db.Logout(id, name, num, PosDatabase.CurrentDate())

        if (appState.getSettings().posNetwork) {
            val posNetwork = appState.getPosNetwork()
            posNetwork?.syncCashiers()
        }
    }

    /**
     * Closes the day locally with the tender data, repeats it on the network, and closes any table
     * attached to the closing receipt. It then clears all orders and refreshes the order screens
     * so they show an empty list.
     */
    private fun closeDay(msg: HWMessage, receipt: JsonObject) {
        db.closeBusinessDay(msg.created!!, msg.businessDay!!, gson.toJson(receipt["tenderData"]))

        if (appState.getSettings().posNetwork) {
            val posNetwork = appState.getPosNetwork()
            posNetwork?.businessDay("close", msg.created, receipt["businessDay"].asString, gson.toJson(receipt["tenderData"]))
        }

        receipt["table"]?.takeIf { !it.isJsonNull }?.let { table -> saveTableForTransaction(table) }

        // Orders are cleared only after the day is closed locally; if closing throws, the orders
        // stay.
        db.clearAllOrders()
        handleOrderScreenState()
    }

    /**
     * Opens the day locally with its guid and tender data and, on a networked POS, announces it
     * through the same businessDay call with open.
     */
    private fun openDay(msg: HWMessage, receipt: JsonObject) {
        db.openBusinessDay(msg.created!!, receipt["businessDay"].asString, gson.toJson(receipt["tenderData"]))

        if (appState.getSettings().posNetwork) {
            val posNetwork = appState.getPosNetwork()
            posNetwork?.businessDay("open", msg.created, receipt["businessDay"].asString, gson.toJson(receipt["tenderData"]))
        }
    }

    fun tableSync(msg: HWMessage, posResponder: IPosResponder) {

    }

    /**
     * Lists the transactions of the current business day; with no open day an empty array is sent,
     * so the front end still gets a tr_list reply unless a query throws.
     */
    fun listTransactions(msg: HWMessage, socket: IPosResponder) {
        try {
            Timber.i("ListTransactions")
            val day = db.getBusinessDay()
            val m = HashMap<String, Any?>()
            m?.put("cmd", "tr_list")
            if (day == null) {
                m?.put("receipts", arrayOf<TransactionList>())
            } else {
                m?.put("receipts", db.getTransactionList(day.guid))
            }
            val txString = gson.toJson(m)
            socket.send(txString)
        } catch (e:Exception) {
            Timber.e(e, "listTransactions")
        }
    }

    /**
     * Fetches one stored transaction by number and echoes the request context so the front end can
     * match the reply; on any failure the same reply goes out with receipt null.
     */
    fun fetchTransaction(msg: HWMessage, socket: IPosResponder) {
        try {
            Timber.i("fetchTransaction")
            val m = HashMap<String, Any?>()

            m["cmd"] = "tr_fetch"
            m["context"] = msg.context

            val data = db.getTransaction(msg.number!!)

            m["receipt"] = data.json

            val txString = gson.toJson(m)
            socket.send(txString)
        } catch (e:Exception) {
            Timber.e(e, "fetchTransaction")
            val m = HashMap<String, Any?>()
            m["cmd"] = "tr_fetch"
            m["context"] = msg.context
            m["receipt"] = null
            socket.send(gson.toJson(m))
        }
    }

    /**
     * The counter name is receipt for SALES and the message type otherwise, e.g. type CASH_DROP
     * draws from a CASH_DROP counter; a null type that is not SALES throws. order_number is always
     * 0 here.
     */
    fun receiptNumber(msg: HWMessage, socket: IPosResponder) {
        val w = if (msg.type == "SALES") "receipt" else msg.type!!
        val n = CounterUtils.GetNext(db, w)

        val m = HashMap<String, Any?>()
        m["cmd"] = "receipt_number"
        m["receipt_number"] = n
        m["order_number"] = 0

        val o = gson.toJson(m)
        socket.send(o)
    }

    /**
     * For PRICING, sends the newest PRICING parameters row; with no row nothing is sent. FETCH
     * configures again for this POS id and reloads the web view, and other types do nothing.
     */
    fun getParameters(msg: HWMessage, socket: IPosResponder) {
        if (msg.type == "PRICING") {
            val params = db.queryWithResultList("select * from parameters where type='PRICING' order by time desc limit 1")

            if (params.isNotEmpty()) {
                val m = HashMap<String, Any?>()
                m["cmd"] = "parameters"
                m["status"] = "active"
                m["type"] = params[0]["Type"]
                m["data"] = params[0]["Json"]
                val txString = gson.toJson(m)
                socket.send(txString)
            }
        }

        // Fetch the configuration again and reload the web view
        if (msg.type == "FETCH") {
            val d = Nightly(appState)
            d.configure(appState.getSettings().posId!!)
            appState.reconfigure()
            appState.reloadWebView()
        }
    }

    /**
     * Builds the full info snapshot for the front end. A message that reports online clears the
     * tables-offline flag first, so the table read below is tried again.
     */
    fun getInfo(msg: HWMessage?, socket: IPosResponder) {
        Timber.i("getInfo online: ${msg?.online}")

        if(msg?.online==true) {
            appState.setTablesOffline(false)
        }

        val day = db.getBusinessDay()
        val cal = Calendar.getInstance()
        val openDate:String?
        val openWeekday:String?
        if (day!=null) {
            // openTime is epoch milliseconds. Calendar numbers Sunday as 1 through Saturday as 7,
            // so a Monday gives key 2 in the map below.
            cal.setTimeInMillis(day.openTime!!)
            openDate = SimpleDateFormat("yyyy-MM-dd").format(cal.time)

            val weekday = cal.get(Calendar.DAY_OF_WEEK).toString()
            val DAYS_OF_WEEK_TO_NAME = mapOf(
                "2" to "maanantai",
                "3" to "tiistai",
                "4" to "keskiviikko",
                "5" to "torstai",
                "6" to "perjantai",
                "7" to "lauantai",
                "1" to "sunnuntai"
            )
            // A key not in the map falls back to the number itself as text.
            openWeekday = DAYS_OF_WEEK_TO_NAME[weekday] ?: weekday
        } else {
            openDate = null
            openWeekday = null
        }

        // Tables stay empty when marked offline, or when reading fails with an ordinary exception.
        var tables = ArrayList<DbTable>()
        if (!appState.getTablesOffline()) {
            // Retry until the tables are read or the user is asked what to do
            while (true) {
                try {
                    tables = db.getAllTables()
                    break
                } catch(err: RetryableDialogException) {
                    DialogBuilder.AskOfflineDialog(
                        appState,
                        onOffline = {
                            thread(name = "mando-tableinfo1") {
                                appState.setTablesOffline(true)
                                getInfo(msg, socket)
                            }
                        },
                        onRetry = { getInfo(msg, socket) }
                    )

                    // Ei jatketa
                    return
                } catch (
                    e: Exception,
                ) {
                    Timber.e(e, "getAllTables fail")
                    break
                }
            }
        }

        // The location pair fills the last two fields of the response.
        val l = appState.getLocation()

        var orders = ArrayList<DbOrder>()
        // A failed order read is only logged, and the info goes out with an empty order list.
        try {
            orders = db.orders()
        } catch(e:Exception) {
            Timber.w(e, "cannot fetch orders")
        }

        // Fields are positional, so their order must match GetInfoResponse's constructor.
        val info = GetInfoResponse(
            "info",
            db.getCashiers(),
            db.receiptNumber(),
            db.getParkedReceipts(),
            db.getNotifications(),
            tables,
            orders,
            day?.guid,
            openDate,
            openWeekday,
            day?.json,
            0,
            appState.getTablesOffline(),
            l.first,
            l.second
        )

        val infoString = gson.toJson(info)
        socket.send(infoString)
    }

    /**
     * Stores the open receipt for later recall and also logs it as a PARKED_SALES transaction with
     * number 0 and voided true. Errors are only logged, and info is sent either way so the parked
     * list refreshes.
     */
    fun parkReceipt(msg: HWMessage, socket: IPosResponder) {
        try {
            db.storeReceipt(msg.timestamp!!, 0, msg.ordernumber!!, msg.cashier!!, msg.receipt)
            db.saveTransaction(msg.timestamp, 0, "PARKED_SALES", "", msg.receipt!!, null, true, 0, 0)
        }catch (e:Exception) {
            Timber.e(e, "parkReceipt")
        }
        getInfo(msg, socket)
    }

    /**
     * Sends the parked receipt stored under the given number, then a fresh info snapshot; a failed
     * lookup only logs and still sends info.
     */
    fun fetchParked(msg: HWMessage, socket: IPosResponder) {
        try {
            val receipt = db.getReceiptFromStore(msg.number!!)

            val m = HashMap<String, Any?>()
            m["cmd"] = "parked_receipt"
            m["receipt"] = receipt.json
            val info = gson.toJson(m)
            socket.send(info)
        } catch (e:Exception) {
            Timber.e(e, "fetchParked")
        }
        getInfo(msg, socket)
    }

    /**
     * On a standalone POS this reports the current day and sends nothing when no day is open. On a
     * networked POS it sends the network's per-POS report map, which is empty when no network
     * object exists.
     */
    fun dayReport(msg: HWMessage, socket: IPosResponder) {
        try {
            if (!appState.getSettings().posNetwork) {
                // Current business day
                val day = db.getBusinessDay()
                if(day != null) {
                    val m = createDayReport(day)
                    val txString = gson.toJson(m)
                    socket.send(txString)
                }
            } else {
                val posNetwork = appState.getPosNetwork()
                val reports = posNetwork?.report() ?: mapOf<String, String>()


                val m = HashMap<String, Any?>()
                m["cmd"] = "day_report"
                m["posList"] = reports
                val txString = gson.toJson(m)

                socket.send(txString)
            }
        } catch (e:Exception) {
            Timber.e(e, "dayReport")
        }
    }

    /**
     * Same day report as JSON text for callers without a socket; it returns null when no day is
     * open or when building it fails.
     */
    fun getReport(): String? {
        try {
            // Current business day
            val day = db.getBusinessDay()
            if(day != null) {
                val m = createDayReport(day)
                return gson.toJson(m)
            }

            return null
        } catch (e:Exception) {
            Timber.e(e, "getReport")
            return null
        }
    }

    /**
     * Collects every sales breakdown of the day into one map. A day without a guid yields only
     * cmd. Miscellaneous counters default to 0 when missing.
     */
    private fun createDayReport(day:IBusinessDay) : HashMap<String, Any?> {
        val businessDayId = day.guid
        val m = HashMap<String, Any?>()
        m["cmd"] = "day_report"

        if(businessDayId != null) {
            m["tenderSales"] = db.getTenderSalesByDay(businessDayId)
            m["dptSales"] = db.getDptSalesByDay(businessDayId)
            m["pluSales"] = db.getPluSalesByDay(businessDayId)
            m["taxSales"] = db.getTaxSalesByDay(businessDayId)
            m["openTime"] = PosDatabase.DateToString(day.openTime!!)

            m["hourlySales"] = db.hourlyDptSales(businessDayId)
            m["hourlyTotalSales"] = db.hourlyTotalSales(businessDayId)
            m["timesheets"] = db.timesheets(businessDayId)
            m["customers"] = db.getDailyCustomers(businessDayId)

            val d = db.getMiscStats(businessDayId)
            m["nosale"] = d["nosale"] ?: 0
            m["voids"] = d["voids"] ?: 0
            m["refunds"] = d["refunds"] ?: 0

            m["businessDayGuid"] = businessDayId

            // Gson reads untyped numbers into the map as Double, so openingCash 150.75 is
            // truncated to 150 by toInt below.
            val rec: Map<*, *> = gson.fromJson(day.json, HashMap::class.java)
            m["businessDayData"] = rec

            rec["openingCash"]?.let { m["openingCash"] = (it as Number).toInt() }
        }

        return m
    }

    /**
     * Routes by the printer name in the message, and goes to the main printer when there is none;
     * a missing data field is caught and logged.
     */
    fun printReceipt(msg: HWMessage, socket: IPosResponder) {
        try {
            printString(msg.printer ?: "", msg.data!!,false)
        } catch (e:Exception) {
            Timber.e(e, "printReceipt")
        }
    }

    /**
     * Clears the POS: it uploads logs and the database, copies the app's external data folder into
     * Downloads, then clears the data and restarts the activity. Each stage posts a progress
     * message. A failed backup is only reported to Sentry, and clearing still goes ahead.
     */
    fun posClear(msg: HWMessage, posResponder: IPosResponder) {
        appState.posMessage("success", "Tyhjennys", "Varmuuskopioidaan")
        Actions(appState).uploadLogs()
        appState.posMessage("success", "Tyhjennys", "Lokit lähetetty")
        Actions(appState).uploadDatabase()
        appState.posMessage("success", "Tyhjennys", "Tietokanta lähetetty")

        try {
            // Prepare backup
            val eroosUser = File(Environment.getExternalStorageDirectory().absolutePath, "Android/data/net.landevan.pos")
            val bkp =
                File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).absolutePath)
            Tasks.backupToDir(appState, eroosUser, bkp)
        } catch (e:Exception) {
            Sentry.captureException(e, "error in backup")
        }

        appState.posMessage("success", "Tyhjennys", "Varmuuskopioitu")

        db.clearData()
        appState.posMessage("success", "Tyhjennys", "Tyhjennetty")

        val a = appState.getActivity()
        if (a != null) {
            a.restartApp()
        }
    }

    /**
     * Amounts are kept in cents and sent as whole units, e.g. amount 1250 goes out as 12.5. The
     * reply goes to the responder stored with the current payment.
     */
    override fun onPayProgress(phase: PaymentPhase, text: String) {
        Timber.i("Eft Message $text")

        val payData: PaymentData = currentPayment!!

        val status = EftStatus(
            "eft_state",
            payData.trtype,
            phase.toString(),
            text,
            "",
            payData.terminalName,
            (payData.amount / 100.0),
            (payData.cashback / 100.0))

        Timber.i("progress: %s", gson.toJson(status))
        payData.posResponder.send(gson.toJson(status))
    }

    /**
     * Result data comes from pd, while the reply target and the echoed tender_id and
     * transaction_type come from currentPayment, so the front end can match the result to the
     * tender that started it.
     */
    override fun onPayComplete(pd: PaymentData) {
        val payData: PaymentData = currentPayment!!

        val response = EftResponse(
             cmd = "eft_response",

             accepted = pd.isAccepted,
             customerReceipt = pd.customerReceipt,
             controlReceipt = pd.controlReceipt,
             amount = pd.amount,
             cashback = pd.cashback,

             authNumber = pd.authNumber,
             archId = pd.archiveId,
             batId = pd.batchId,
             terminalTransId = pd.terminalTransId,
             datetime = pd.datetime,

             signature = pd.signature,

             cardnumber = pd.cardnumber,
             cardName = pd.cardName,
             tvr = pd.tvr,
             tsi = pd.tsi,
             aid = pd.aid,
             cvm = pd.cvm,
             entryMethod = pd.entryMethod,

             terminalName = pd.terminalName,
             transactionBatch = pd.transactionBatch,
             attributes = pd.attributes,

             description = pd.description,

             // Echoed back from the payment request
             tender_id = payData.tender_id,
             transaction_type = payData.transaction_type,
        )

        val message = gson.toJson(response)
        Timber.i("onPayComplete $message")
        payData.posResponder.send(message)
    }

    /**
     * Works like a progress update, but sends cmd eft_question and passes the text a second time
     * as the last argument.
     */
    override fun onPayQuestion(
        pd: PaymentData,
        phase: PaymentPhase,
        text: String
    ) {
        Timber.i("Eft Question $text")

        val payData: PaymentData = currentPayment!!

        val status = EftStatus(
            "eft_question",
            payData.trtype,
            phase.toString(),
            text,
            "",
            payData.terminalName,
            (payData.amount / 100.0),
            (payData.cashback / 100.0),
            text
        )
        payData.posResponder.send(gson.toJson(status))
    }

    /**
     * Reply for a payment that never started: accepted false, empty receipts, and the tender id
     * and type echoed from the request.
     */
    private fun sendEftErrorResponse( msg: HWMessage,  posResponder: IPosResponder) {

        val response = EftResponse(
            cmd = "eft_response",
            accepted = false,
            customerReceipt = "",
            controlReceipt = "",
            tender_id = msg.tender_id,
            transaction_type = msg.transaction_type
        )

        val str = gson.toJson(response)
        posResponder.send(str)
    }

    /**
     * Maps transaction_type to a name: 0 and 1 are purchase, 2 is cancellation, 4 is refund and
     * other values are purchase. Amounts are sent as absolute values, while the sign picks the
     * call: amount -500 with type 0 becomes a refund of 500. A false return or any exception
     * yields an eft_response with accepted false.
     */
    fun eft(msg: HWMessage,  posResponder: IPosResponder) {
        try {
            val t = when(msg.transaction_type) {
                0L,1L -> "purchase"
                2L -> "cancellation"
                4L -> "refund"
                else -> "purchase"
            }

            val invoice = msg.receipt_number.toString()

            val p = PaymentData(
                trtype = t,
                posResponder = posResponder,
                amount = abs(msg.amount!!),
                cashback = abs(msg.cashback!!),
                invoice = invoice,
                tender_id = msg.tender_id!!,
                transaction_type = msg.transaction_type!!,
                archive_id = msg.archive_id
            )

            // Stored before the listener is set and the call is made, so that callbacks find it.
            currentPayment = p

            val api = PaymentApi()
            // eftOperation installs its own listener, so payment callbacks reach this instance
            // again only after eft sets it back.
            api.setListener(this)

            val dispatched: Boolean
            if (msg.amount!! < 0) {
                dispatched = api.refund(currentPayment!!)
            } else if (msg.transaction_type == 0L || msg.transaction_type == 1L) {
                dispatched = api.payment(currentPayment!!)
            } else {
                dispatched = api.cancellation(currentPayment!!)
            }

            Timber.i("Payment start, ret=$dispatched")

            if (!dispatched) {
                sendEftErrorResponse(msg, posResponder)
            }
        } catch (e:Exception) {
            Timber.e(e, "eft error")
            sendEftErrorResponse(msg, posResponder)
        }
    }

    fun eftAbort(msg: HWMessage,  posResponder: IPosResponder) {
        try {
            // Abort and accept errors, including a missing terminal, are only logged, and no reply
            // is sent.
            PaymentApi().abort()
        } catch (e:Exception) {
            Timber.e(e, "eftAbort")
        }
    }

    fun eftAccept(msg: HWMessage, posResponder: IPosResponder) {
        try {
            PaymentApi().accept(msg.data!!)
        } catch (e:Exception) {
            Timber.e(e, "eftAccept")
        }
    }

    /**
     * stop and start pass straight to the terminal. restart stops, waits three seconds on the
     * calling thread, starts again and confirms; an unknown state sends an error notification.
     */
    fun eftSetState(msg: HWMessage, socket: IPosResponder) {
        try {
            val state = msg.data!!

            if (state == "stop") {
                PaymentApi().stop()
            } else if (state == "start") {
                PaymentApi().start()
            } else if (state == "restart") {
                PaymentApi().stop()
                Thread.sleep(3000)
                PaymentApi().start()
                posMessageTextInternal(socket, "info", "Maksupääte", "Käynnistetty uudelleen")
            } else {
                posMessageTextInternal(socket, "error", "Maksupääte", "Tuntematon komento")
            }
        } catch (e:Exception) {
            Timber.e(e, "eftSetState")
        }
    }

    /**
     * Runs the terminal administration operation named in data with a listener of its own.
     * Progress becomes info notifications, completion sends eft_complete with amount 0, and
     * questions are ignored. done is shared across callbacks, so repeated completions print the
     * control receipt only the first time.
     */
    fun eftOperation(msg: HWMessage, posResponder: IPosResponder) {
        var done = false
        try {
            val op = msg.data!!
            val p = PaymentData(
                trtype = "admin",
                posResponder = posResponder,
                tender_id = "",
                transaction_type = 0L
            )

            PaymentApi().setListener(object : OnPaymentEvent {
                override fun onPayProgress(phase: PaymentPhase, text: String) {
                    posMessageTextInternal(posResponder, "info", "Maksupääte", text)
                }

                override fun onPayComplete(pd: PaymentData) {
                    val response = EftResponse(
                        cmd = "eft_complete",

                        customerReceipt = pd.customerReceipt,
                        controlReceipt = pd.controlReceipt,

                        description = op,
                        attributes = pd.attributes,

                        tender_id = msg.tender_id,
                        transaction_type = msg.transaction_type,

                        amount = 0L,
                        authNumber = pd.authNumber,
                        archId = pd.archiveId,
                        batId = pd.batchId,
                        terminalTransId = pd.terminalTransId,
                        datetime = pd.datetime,
                        signature = pd.signature,
                        cardnumber = pd.cardnumber,
                        cardName = pd.cardName,
                        entryMethod = pd.entryMethod,
                        cvm = pd.cvm,
                        aid = pd.aid,
                        tvr = pd.tvr,
                        tsi = pd.tsi,
                        terminalName = pd.terminalName,
                        transactionBatch = pd.transactionBatch
                    )
                    val message = gson.toJson(response)

                    posResponder.send(message)

                    // Print the control receipt only once
                    if (!done) {
                        done = true
                        pd.controlReceipt?.let { cutReport ->
                            if (cutReport.length > 0) {
                                // Newlines become the printer's <LF> markup, followed by feed and
                                // partial-cut tags: "A\nB" is printed as
                                // A<LF>B<FEED5><PARTIALCUT>.
                                printString("", cutReport.replace("\n", "<LF>") + "<FEED5><PARTIALCUT>", false)
                            }
                        }
                    }
                    done = true
                }

                override fun onPayQuestion(
                    pd: PaymentData,
                    phase: PaymentPhase,
                    text: String
                ) {
                }
            })
            PaymentApi().administration(op, p)
        } catch (e:Exception) {
            Timber.e(e, "eftOperation")
        }
    }

    /**
     * Tells the customer display the POS has opened; with no display nothing happens, and errors
     * are only logged.
     */
    fun posOpen(msg: HWMessage, posResponder: IPosResponder) {
        try {
            val c = PeripheralManager.getCustomerDisplay()
            c?.posOpen()
        } catch (e:Exception) {
            Timber.e(e, "posOpen")
        }
    }

    /**
     * Runs the query text as given and returns the rows under the request id; errors are not
     * caught here.
     */
    fun sqlQuery(msg: HWMessage, posResponder: IPosResponder) {
        val results = db.queryWithResultList(msg.query!!)

        val infoMessage = HashMap<String, Any?>()
        infoMessage["cmd"] = "sql_query_result"
        infoMessage["id"] = msg.id
        infoMessage["data"] = results

        val info = gson.toJson(infoMessage)
        posResponder.send(info)
    }

    /**
     * restart and shutdown go to the system helpers. For sw_update, data automatic needs
     * preferred_sw in the settings and throws without it; any other data runs the general update
     * path.
     */
    fun posRestart(msg: HWMessage, posResponder: IPosResponder) {
        if (msg.action == "restart") {
            SystemStuff.restart()
        } else if (msg.action == "shutdown") {
            SystemStuff.shutdown()
        } else if (msg.action == "sw_update") {
            if (msg.data == "automatic") {
                val preferred_sw = appState.getSettings().posData?.pos?.data?.preferred_sw ?: throw Exception("no preferred_sw")
                Update.performUpdate(preferred_sw, appState)
            } else {
                Update.onUpdate(appState)
            }
        }
    }

    /**
     * For printer_logo, uses the first RECEIPT_LOGO0 image whose file decodes. The file name is
     * the id plus an extension from the mime type, so id 7 with image/png gives img/7.png.
     */
    fun posConfig(msg: HWMessage, posResponder: IPosResponder) {
        val files = appState.getActivity()!!.filesDir
        val dir = File(files, "img")

        if (msg.type == "printer_logo") {
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888

            for (im in appState.getSettings().posData!!.pos!!.images) {
                if (im.type == "RECEIPT_LOGO0") {
                    var filename = im.id
                    if (im.mimetype == "image/bmp") filename += ".bmp"
                    if (im.mimetype == "image/png") filename += ".png"
                    if (im.mimetype == "image/jpeg") filename += ".jpg"

                    val image = dir.absolutePath + "/" + filename
                    // A file that is missing or cannot be decoded gives null and the search moves
                    // on to the next image.
                    val bitmap = BitmapFactory.decodeFile(image, options)
                    if (bitmap != null) {
                        // The bitmap is converted and sent raw, and after a one second pause
                        // <LOGO0> prints it, followed by feed and cut.
                        val data = EscPos.ConvertBitmapToNV(bitmap)
                        Timber.i("sending logo 1")
                        PeripheralManager.printRaw(PeripheralManager.PrintingDestination.PRINTER, data)
                        Timber.i("sending logo 2")
                        Thread.sleep(1000)
                        PeripheralManager.printString(PeripheralManager.PrintingDestination.PRINTER, "<LOGO0><FEED5><PARTIALCUT>", false)
                        Timber.i("sending logo 3")
                        break
                    }
                }
            }
        }

    }

    /**
     * Sends the drawer tag to the main printer only when drawer control reports it allowed;
     * otherwise it returns silently. posResponder may be null, as processPosActions passes.
     */
    fun drawer(msg: HWMessage, posResponder: IPosResponder?) {
        try {
            // Open drawer if allowed and possible
            if (!PeripheralManager.drawerControl(PeripheralManager.PrintingDestination.PRINTER))
                return

            PeripheralManager.printString(PeripheralManager.PrintingDestination.PRINTER, "<DRAWER>", false)
        } catch (e:Exception) {
            Timber.e(e, "drawer")
        }
    }

    /**
     * Customer display notice for the POS closing; with no display nothing happens.
     */
    fun posClose(msg: HWMessage, posResponder: IPosResponder) {
        try {
            val c = PeripheralManager.getCustomerDisplay()
            c?.posClose()
        } catch (e:Exception) {
            Timber.e(e, "posClose")
        }
    }

    /**
     * Customer display notice for a receipt starting; with no display nothing happens.
     */
    fun receiptOpen(msg: HWMessage, posResponder: IPosResponder) {
        try {
            val c = PeripheralManager.getCustomerDisplay()
            c?.receiptOpen()
        } catch (e:Exception) {
            Timber.e(e, "receiptOpen")
        }
    }

    /**
     * Customer display notice for a receipt ending; with no display nothing happens.
     */
    fun receiptClose(msg: HWMessage, posResponder: IPosResponder) {
        try {
            val c = PeripheralManager.getCustomerDisplay()
            c?.receiptClose()
        } catch (e:Exception) {
            Timber.e(e, "receiptClose")
        }
    }

    /**
     * Launches another installed app by its package name; when it is not installed the intent is
     * null and nothing starts.
     */
    fun launchTeamviewer() {
        val launchIntent: Intent? = appState.getActivity()!!.packageManager.getLaunchIntentForPackage("com.teamviewer.quicksupport.market")
        launchIntent?.let { appState.getActivity()!!.startActivity(it) }
    }


    /**
     * Unlike getInfo, a failed table read here is not caught and no reply is sent.
     */
    fun tableList(msg: HWMessage, posResponder: IPosResponder) {
        val tablesOld = db.getAllTables()

        val message = HashMap<String, Any?>()
        message["cmd"] = "table_list"
        message["id"] = msg.id
        message["data"] = tablesOld
        val info = gson.toJson(message)
        posResponder.send(info)
    }

    /**
     * State empty closes the table and deletes it on the network; any other state stores it and
     * pushes an update, with number defaulting to 0. In both cases info is sent before the network
     * call.
     */
    fun tableSave(msg: HWMessage,  posResponder: IPosResponder) {
        if (msg.state == "empty") {
            db.closeTable(msg.table!!)
            getInfo(msg, posResponder)

            if (appState.getSettings().posNetwork) {
                val posNetwork = appState.getPosNetwork()
                posNetwork?.deleteTable(msg.table)
            }
        } else {
            db.storeTable(msg.time!!, msg.number, msg.table!!, msg.cashier!!, msg.state!!,
                msg.locked, msg.json!!)

            getInfo(msg, posResponder)

            if (appState.getSettings().posNetwork) {
                val posNetwork = appState.getPosNetwork()
                posNetwork?.updateTable(
                    msg.time,
                    msg.number ?: 0,
                    msg.table,
                    msg.cashier,
                    msg.state,
                    msg.json
                )
            }
        }
    }

    /**
     * Sends the table stored under the given name; a missing table name throws.
     */
    fun tableFetch(msg: HWMessage,  posResponder: IPosResponder) {
        val table = db.getTable(msg.table!!)
        val message = HashMap<String, Any?>()
        message["cmd"] = "table_fetch"
        message["data"] = table
        val info = gson.toJson(message)
        posResponder.send(info)
    }

    /**
     * Locks the table under this POS's name, both locally and on the network when enabled.
     */
    fun tableLock(msg: HWMessage,  posResponder: IPosResponder) {
        db.tableLock(msg.table!!, appState.getSettings().posName!!)

        if (appState.getSettings().posNetwork) {
            val posNetwork = appState.getPosNetwork()
            posNetwork?.lockTable(msg.table, appState.getSettings().posName!!)
        }
    }

    /**
     * Releases the table lock locally and, when networked, on the other POS units.
     */
    fun tableUnlock(msg: HWMessage,  posResponder: IPosResponder) {
        db.tableUnlock(msg.table!!)

        if (appState.getSettings().posNetwork) {
            val posNetwork = appState.getPosNetwork()
            posNetwork?.unlockTable(msg.table)
        }
    }

    /**
     * Returns an empty map when no payment terminal exists, so status building never hits the !!
     * in PaymentApi().
     */
    private fun terminalStatus() : Map<String, String> {
        if (PeripheralManager.getPayment("") == null) {
            return HashMap<String, String>()
        }

        return PaymentApi().status()
    }

    /**
     * Extends the telemetry system info with terminal, table, database, network, messaging,
     * counter and printer state. The build fields are fixed strings.
     */
    fun generateStatusResponse() : HashMap<String, Any?> {
        val status = Telemetry(appState.getSettings(), appState.getActivity()!!).getSystemInfo()
        status["terminal"] = terminalStatus()
        status["tables_offline"] = appState.getTablesOffline()
        status["database"] = db.getStatus()

        status["pos_network"] = appState.getPosNetwork()?.running
        status["peers"] = appState.getPosNetwork()?.getPeerList()
        status["mq_connected"] = appState.getMq()?.status ?: false
        status["build_type"] = "release"
        status["build_debug"] = "false"
        status["build_flavor"] = "d1"

        status["internet"] = PeripheralManager.getNetworkState()
        status["untransmitted"] = appState.getDatabase().countUntransmitted()

        status["receiptNumber"] = appState.getDatabase().receiptNumber()
        status["orderNumber"] = appState.getDatabase().orderNumber()

        status["printer"] = PeripheralManager.printerStatus()

        return status
    }

    fun getStatus(msg: HWMessage?,  posResponder: IPosResponder) {
        val status = generateStatusResponse()
        status["cmd"] = "status"
        val info = gson.toJson(status)
        posResponder.send(info)
    }

    /**
     * Missing destination or data is sent as an empty string.
     */
    fun mqSend(msg: HWMessage, posResponder: IPosResponder) {
        appState.getMq()?.publishDirect(msg.destination ?: "", msg.data ?: "")
    }

    /**
     * Disconnecting makes a running jsonRequest fail on its stream, so that call replies with data
     * null.
     */
    fun jsonAbort(msg: HWMessage, posResponder: IPosResponder) {
        conn?.disconnect()
    }

    /**
     * Sends data as the request body with the method from action and the given headers. Exactly
     * one json_request reply follows: the body text on success, or data null on any failure.
     * Because HttpURLConnection throws on inputStream for status 400 or above, such responses also
     * reply null.
     */
    fun jsonRequest(msg: HWMessage,  posResponder: IPosResponder) {
        try {
            val url = URL(msg.url!!)
            conn = url.openConnection() as HttpURLConnection
            conn!!.requestMethod = msg.action!!

            conn!!.setRequestProperty("Accept", "application/json")
            for (key in msg.headers!!.keys) {
                conn!!.setRequestProperty(key, msg.headers!![key])
            }

            conn!!.doInput = true
            conn!!.doOutput = true
            conn!!.useCaches = false

            conn!!.outputStream.use { os ->
                val input: ByteArray = msg.data!!.toByteArray(charset("utf-8"))
                os.write(input, 0, input.size)
            }

            Timber.i("Response: " + conn!!.getResponseCode())

            val res = conn!!.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            Timber.i("Result: $res")

            val response = HashMap<String, Any?>()
            response["cmd"] = "json_request"
            response["data"] = res

            conn?.disconnect()
            conn = null

            val info = gson.toJson(response)
            posResponder.send(info)
            return
        } catch (e:Exception) {
            Timber.e(e, "jsonRequest")
            conn?.disconnect()
            conn = null
        }

        val response = HashMap<String, Any?>()
        response["cmd"] = "json_request"
        response["data"] = null

        val info = gson.toJson(response)
        posResponder.send(info)
    }

    /**
     * Always searches with an empty string, whatever the message contains.
     */
    fun customerSearch(msg: HWMessage,  posResponder: IPosResponder) {
        val response = HashMap<String, Any?>()
        response["cmd"] = "customers"
        response["data"] = appState.getDatabase().searchCustomers("")

        val info = gson.toJson(response)
        posResponder.send(info)
    }

    /**
     * Clears one order, then refreshes both the front end info and the order screens.
     */
    fun clearOrder(msg: HWMessage,  posResponder: IPosResponder) {
        db.clearOrder(msg.order_num!!)
        getInfo(msg, posResponder)
        handleOrderScreenState()
    }

    /**
     * Orders are read on the calling thread so that the published list matches the change just
     * made; only publishing goes to a background thread.
     */
    fun handleOrderScreenState() {
        val orders = db.orders()
        thread(start = true, isDaemon = false, contextClassLoader = null, name = "mando-orderscreenpublish", priority = -1, block = {
            appState.getPosServer()?.publishToOrderScreens(gson.toJson(orders))
        })
    }

    /**
     * Closes the table locally only; unlike tableSave, nothing is sent to the network.
     */
    fun tableClose(msg: HWMessage,  posResponder: IPosResponder) {
        db.closeTable(msg.table!!)
    }

    /**
     * Builds a map from POS guid to report JSON. Stored reports of other POS units are looked up
     * by the first ten characters of the day's open time string. This POS's own report then
     * overwrites any stored entry under its id. With no open day, the !! throws.
     */
    fun posReport(msg: HWMessage,  posResponder: IPosResponder) {

        val poses = HashMap<String, Any?>()
        val day = appState.getDatabase().getBusinessDay()
        val d = PosDatabase.DateToString(day!!.openTime!!).substring(0,10)
        val reports = appState.getDatabase().GetPosReports(d)

        for (pos in reports) {
            poses[pos.posGuid!!] = pos.data!!
        }

        poses[appState.getSettings().posId!!] = getReport()!!

        val response = HashMap<String, Any?>()
        response["cmd"] = "pos_report"
        response["posList"] = poses

        val info = gson.toJson(response)
        posResponder.send(info)
    }

    fun businessDayList(msg: HWMessage, socket: IPosResponder) {
    }
    
    fun daySales(msg: HWMessage, socket: IPosResponder) {
    }

    fun getCashiers(msg: HWMessage, socket: IPosResponder) {
    }
    
    fun eftFallback(msg: HWMessage, posResponder: IPosResponder) {
    }
    
    fun log(msg: HWMessage, socket: IPosResponder) {
    }

    fun posParams(msg: HWMessage, socket: IPosResponder) {
    }
}
