/*
 * Gathers the POS service operations into one interface that declares no properties and has three
 * kinds of member. Plain calls take strings, numbers or flags and return any result directly, in
 * most cases as a nullable String. Request handlers take an HWMessage and an IPosResponder and all
 * return Unit, so their outcome never comes back as a return value. Lifecycle calls such as start,
 * stop and cleanup take no arguments, and the type imposes no order on them. Kotlin callers need
 * catch nothing, but the @Throws lists give Java callers checked clauses they must handle.
 */
package net.landevan.pos.common.interfaces

import android.os.RemoteException

import java.io.FileNotFoundException
import java.io.IOException

import net.landevan.pos.common.data.HWMessage
import net.landevan.pos.common.data.IPosResponder
import net.landevan.pos.common.utils.RetryableDialogException

interface IPosServices {
    fun getReport(): String?
    fun handleOrderScreenState()
    fun reconfigure(): Boolean
    @Throws(InterruptedException::class)
    fun syncCashiers(json: String, broadcast: Boolean = true)
    fun appFiles(): String?
    fun cleanup()
    fun start()
    /**
     * msg may be null here and in getInfo, drawer and eftAbort, so implementations must cope with
     * a missing request message. drawer and eftAbort also accept a null responder.
     */
    fun getStatus(msg: HWMessage?, socket: IPosResponder)
    fun dbIntegrity(): String?
    @Throws(RetryableDialogException::class)
    fun tablesAll(): String?
    @Throws(InterruptedException::class, RetryableDialogException::class)
    fun tablesUpdate(json: String, broadcast: Boolean = true) : String?
    @Throws(RetryableDialogException::class)
    fun tablesDelete(json: String): String?
    @Throws(RetryableDialogException::class)
    fun tablesGet(json: String): String?
    @Throws(InterruptedException::class, RetryableDialogException::class)
    fun tablesLockOp(json: String, broadcast: Boolean = true)
    @Throws(InterruptedException::class, RetryableDialogException::class)
    fun tablesUnlockOp(json: String, broadcast: Boolean = true)
    fun networkStatus(): String?
    fun health(): String?
    fun info(): String?
    @Throws(FileNotFoundException::class)
    fun logContents(lines: Int): String?
    fun diskSpace(): String?
    fun diskReclaim(purgeOrders: Boolean): String?
    fun vacuum()
    fun eft(msg: HWMessage, socket: IPosResponder)
    fun eftOperation(msg: HWMessage, socket: IPosResponder)
    /**
     * The return type is nullable, so callers must handle an implementation that has no
     * IPaymentPeripheral to return.
     */
    fun paymentApi(): IPaymentPeripheral?
    fun listTransactions(msg: HWMessage, socket: IPosResponder)
    fun telemetry(): String?
    fun generateStatusResponse(state: IState): TelemetryResult?
    fun nightly()
    fun readWeight(msg: HWMessage, socket: IPosResponder)
    fun readBetting(msg: HWMessage, socket: IPosResponder)
    fun deviceTime(): String?
    fun deviceRestart()
    fun deviceShutdown()
    fun launchTeamviewer()

    /**
     * This is the third handler with a nullable socket, so a save can be requested with no
     * responder. sync has no default and must be passed on every call.
     */
    fun saveTransaction(msg: HWMessage, socket: IPosResponder?, sync: Boolean)
    fun getParameters(msg: HWMessage, socket: IPosResponder)
    fun fetchTransaction(msg: HWMessage, socket: IPosResponder)
    fun fetchParked(msg: HWMessage, socket: IPosResponder)
    fun drawer(msg: HWMessage?, socket: IPosResponder?)
    fun drawerOpen(): String?
    fun posReport(msg: HWMessage, socket: IPosResponder)
    fun dayReport(msg: HWMessage, socket: IPosResponder)
    fun daySales(msg: HWMessage, socket: IPosResponder)
    fun printReceipt(msg: HWMessage, socket: IPosResponder)
    /**
     * Unlike the surrounding handlers, this takes plain values instead of a message and responder,
     * and it returns Unit, so nothing comes back to the caller.
     */
    fun printString(printer: String, content: String, openDrawer: Boolean)
    fun posClear(msg: HWMessage, socket: IPosResponder)
    fun posRestart(msg: HWMessage, socket: IPosResponder)
    fun posClose(msg: HWMessage, socket: IPosResponder)
    fun posOpen(msg: HWMessage, socket: IPosResponder)
    fun posParams(msg: HWMessage, socket: IPosResponder)
    /**
     * tableLock, tableUnlock and tableSave can throw InterruptedException as well as
     * RetryableDialogException, while tableFetch, tableList and tableClose declare only the
     * latter.
     */
    @Throws(InterruptedException::class, RetryableDialogException::class)
    fun tableLock(msg: HWMessage, socket: IPosResponder)
    @Throws(InterruptedException::class, RetryableDialogException::class)
    fun tableUnlock(msg: HWMessage, socket: IPosResponder)
    @Throws(RetryableDialogException::class)
    fun tableFetch(msg: HWMessage, socket: IPosResponder)
    @Throws(RetryableDialogException::class)
    fun tableList(msg: HWMessage, socket: IPosResponder)
    @Throws(InterruptedException::class, RetryableDialogException::class)
    fun tableSave(msg: HWMessage, socket: IPosResponder)
    @Throws(RetryableDialogException::class)
    fun tableClose(msg: HWMessage, socket: IPosResponder)
    /**
     * Returns a nullable String; broadcast defaults to true.
     */
    @Throws(InterruptedException::class)
    fun businessDay(operation: String, broadcast: Boolean = true): String?
    fun businessDayList(msg: HWMessage, socket: IPosResponder)
    /**
     * This is the only request handler that declares RemoteException or IOException, so Java
     * callers must catch both alongside InterruptedException.
     */
    @Throws(RemoteException::class, IOException::class, InterruptedException::class)
    fun posConfig(msg: HWMessage, socket: IPosResponder)
    fun jsonRequest(msg: HWMessage, socket: IPosResponder)
    fun jsonAbort(msg: HWMessage, socket: IPosResponder)
    fun customerDisplay(msg: HWMessage, socket: IPosResponder)
    fun customerSearch(msg: HWMessage, socket: IPosResponder)
    fun tableSync(msg: HWMessage, socket: IPosResponder)
    fun parkReceipt(msg: HWMessage, socket: IPosResponder)

    // Network probe
    fun netProbe(name: String): String?

    fun params(): String?
    fun ordersAll(): String?
    @Throws(RetryableDialogException::class)
    fun ordersNumber(): String?
    @Throws(RetryableDialogException::class)
    fun ordersAdd(json: String)
    /**
     * Takes the order number as a Long and declares RetryableDialogException, whereas
     * ordersClearAll declares no exception.
     */
    @Throws(RetryableDialogException::class)
    fun ordersClearOne(ordernumber: Long)
    fun ordersClearAll()
    fun posReportShow(): String?
    fun posReportAll(): String?
    fun posReportDebug(): String?
    fun posReportUpdate(json: String)
    fun printTest(text: String): String?
    fun displayTest(text: String): String?
    fun postTransaction(transaction: String): String?
    fun sqlSelect(statement: String): String?
    fun sqlExec(statement: String) : String?

    fun getInfo(msg: HWMessage?, socket: IPosResponder)
    /**
     * filePut, dbRestore, logGet and removeFile declare IOException, and of these only filePut may
     * return null. dbBackup returns a non-null String without declaring any exception.
     */
    @Throws(IOException::class)
    fun filePut(json: String) : String?
    fun dbBackup(): String
    @Throws(IOException::class)
    fun dbRestore(filename: String) : String
    @Throws(IOException::class)
    fun logGet(filename: String) : String
    @Throws(IOException::class)
    fun removeFile(guid: String) : String
    /**
     * peripheralsStatus, statusJson and configGet return a non-null String, so an implementation
     * may not return null even when it has nothing to report.
     */
    fun peripheralsStatus() : String
    @Throws(RetryableDialogException::class)
    fun receiptNumber(msg: HWMessage, socket: IPosResponder)
    fun statusJson(): String

    fun configGet(): String
    fun eftFallback(msg: HWMessage, socket: IPosResponder)

    fun sqlQuery(msg: HWMessage, socket: IPosResponder)
    fun receiptClose(msg: HWMessage, socket: IPosResponder)
    fun mqSend(msg: HWMessage, socket: IPosResponder)

    @Throws(RetryableDialogException::class)
    fun clearOrder(msg: HWMessage, socket: IPosResponder)
    fun receiptOpen(msg: HWMessage, socket: IPosResponder)
    fun log(msg: HWMessage, socket: IPosResponder)

    /**
     * Returns a non-null String, unlike eftOperation, which takes a message and responder and
     * returns Unit.
     */
    fun eftOperationOp(op: String): String
    fun eftAbort(msg: HWMessage?, socket: IPosResponder?)
    fun eftAccept(msg: HWMessage, socket: IPosResponder)
    fun eftRestart() : String

    /**
     * stop, pause and resume share their names with the ICustomPeripheral and ICustomerDisplay
     * lifecycle calls, but this interface extends neither, so the types are unrelated.
     */
    fun stop()
    fun pause()
    fun resume()

    fun message(action: String, title: String, msg: String)

    fun eftSetState(msg: HWMessage, socket: IPosResponder)
}
