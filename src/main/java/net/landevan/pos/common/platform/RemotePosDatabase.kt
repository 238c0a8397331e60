/*
 * Implements IPosDatabase for a register that shares orders and tables with a master register.
 * Most calls pass straight to the local RustPosDatabase. Order listing, clearing and saving, every
 * table operation and the ORDERS counter are instead sent as blocking HTTP requests to port 8800
 * on the host in appState.master. Each remote method tags the thread's network traffic, refuses to
 * run without a master address, runs the OkHttp call synchronously and turns any exception into a
 * RetryableDialogException that the UI can offer to retry. Request bodies are built as HashMaps
 * and serialized with one Gson instance, and JSON replies are parsed back into DbOrder and DbTable
 * objects.
 */
package net.landevan.pos.common.platform

import android.database.Cursor
import android.net.TrafficStats
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.InputStream
import java.math.BigDecimal
import net.landevan.pos.common.data.DbCustomer
import net.landevan.pos.common.data.DbFile
import net.landevan.pos.common.data.DbOrder
import net.landevan.pos.common.data.DbPosReport
import net.landevan.pos.common.data.DbReceipt
import net.landevan.pos.common.data.DbReceiptStore
import net.landevan.pos.common.data.DbTable
import net.landevan.pos.common.data.IBusinessDay
import net.landevan.pos.common.data.INotification
import net.landevan.pos.common.data.PosNotification
import net.landevan.pos.common.data.SimpleParkedReceipt
import net.landevan.pos.common.data.TransactionList
import net.landevan.pos.common.interfaces.IPosDatabase
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.utils.RetryableDialogException
import net.landevan.poslib.RustPosDatabase
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

/**
 * appState supplies the master host and the shared OkHttpClient; parent is the local database that
 * receives every call not routed over the network.
 */
class RemotePosDatabase(private val appState: IState, private val parent: RustPosDatabase) : IPosDatabase {
    /**
     * One Gson instance serves all requests; Gson is thread-safe, so the order methods, which take
     * no lock, can share it with the table methods.
     */
    private val gson = Gson()
    /**
     * Monitor held by getAllTables, getTable, tableLock, tableUnlock, closeTable and storeTable;
     * order and counter requests do not take it.
     */
    private val tableLock = Object()

    /**
     * Lifecycle, backup, restore and maintenance calls act only on the local database; the master
     * is not contacted.
     */
    override fun close() {
        parent.close()
    }

    override fun create() {
        parent.create()
    }

    override fun backup(): String? {
        return parent.backup()
    }

    override fun restore(backupFile: File) {
        parent.restore(backupFile)
    }

    override fun vacuum() {
        parent.vacuum()
    }

    /**
     * Receipts are stored locally even though orders for the same sale are sent to the master.
     */
    override fun storeReceipt(time: String, number: Long, orderNumber: Long?, cashier: String, receiptData: String?) {
        parent.storeReceipt(time, number, orderNumber, cashier, receiptData)
    }

    override fun clearData() {
        parent.clearData()
    }

    override fun cleanup() {
        parent.cleanup()
    }

    override fun removeCustomers() {
        parent.removeCustomers()
    }

    override fun addCustomer(id: String, customer_num: Int, active: Boolean, data: String?) {
        parent.addCustomer(id, customer_num, active, data)
    }

    override fun getFileList(): List<DbFile> {
        return parent.getFileList()
    }

    override fun searchCustomers(query: String): List<DbCustomer> {
        return parent.searchCustomers(query)
    }

    override fun putFile(guid: String, type: String, mime: String, chksum: String?, content: InputStream) {
        parent.putFile(guid, type, mime, chksum, content)
    }

    override fun getFileMetadata(guid: String): DbFile? {
        return parent.getFileMetadata(guid)
    }

    override fun getFileData(guid: String): ByteArray? {
        return parent.getFileData(guid)
    }

    /**
     * Fetches all orders from the master with GET /orders/all and parses the JSON array into
     * DbOrder objects. A non-success status is not treated as an error here: the use block is left
     * and an empty list is returned. Network failures, parse errors and a missing body all end in
     * the catch.
     */
    override fun orders(): ArrayList<DbOrder> {
        try {
            // Tags sockets opened by this thread with the thread id, truncated to Int, so
            // Android's traffic statistics attribute the bytes to it.
            TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())

            // This check is inside the try, so the exception thrown here is caught below and
            // replaced by the one carrying the no-connection message.
            if (appState.master == null)
                throw RetryableDialogException("Tilausten haku", "Pääkassaa ei löydy verkosta", "Yritä uudelleen")

            val request = Request.Builder()
                    .url("http://${appState.master}:8800/orders/all")
                    .get()
                    .build()

            // execute() blocks the calling thread until the reply arrives, so this method must not
            // be called from the main thread.
            val response = appState.httpClient.newCall(request).execute()
            // use closes the response on every path out of the block, including the early return.
            response.use {
                if (response.isSuccessful) {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds DbOrder elements instead of generic maps.
                    val rval = gson.fromJson<ArrayList<DbOrder>>(response.body!!.charStream(), object : TypeToken<ArrayList<DbOrder>>() {}.type)
                    response.body!!.close()
                    return rval
                }
            }

        } catch (e: Exception) {
            Timber.e(e, "orders fail")
            throw RetryableDialogException("Tilausten haku", "Ei yhteyttä pääkassaan", "Yritä uudelleen")
        }
        // Reached only when the master answered with a non-success status.
        return ArrayList()
    }

    /**
     * Asks the master to clear one order with an empty POST to /orders/clear/{num}; for example
     * num 17 posts to /orders/clear/17. Unlike orders(), a non-success status counts as an error:
     * the Exception thrown below falls into the catch and reaches the caller as a
     * RetryableDialogException.
     */
    @Throws(RetryableDialogException::class)
    override fun clearOrder(num: Long) {
        try {
            TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())

            if (appState.master == null)
                throw RetryableDialogException("Tilausten haku", "Pääkassaa ei löydy verkosta", "Yritä uudelleen")

            val request = Request.Builder()
                    .url("http://${appState.master}:8800/orders/clear/$num")
                    .post("".toRequestBody(null))
                    .build()
            val response = appState.httpClient.newCall(request).execute()
            response.use {
                if (response.isSuccessful)
                    return
            }
            Timber.e("clearOrder failed")
            throw Exception("clearOrder failed, code=${response.code}")

        } catch (e: Exception) {
            Timber.e(e, "orders fail")
            throw RetryableDialogException("Tilausten haku", "Ei yhteyttä pääkassaan", "Yritä uudelleen")
        }
    }

    /**
     * Clearing all orders, status, and receipt transmission and counting act on the local store
     * only, unlike clearOrder above.
     */
    override fun clearAllOrders() {
        parent.clearAllOrders()
    }

    override fun getStatus(): HashMap<String, Any> {
        return parent.getStatus()
    }

    override fun transmitReceipts(): ArrayList<DbReceipt> {
        return parent.transmitReceipts()
    }

    override fun countUntransmitted(): Long {
        return parent.countUntransmitted()
    }

    override fun setTransmittedReceipt(number: Long) {
        parent.setTransmittedReceipt(number)
    }

    /**
     * Business day handling, POS reports and the sales bookkeeping below are all kept in the local
     * database.
     */
    override fun getBusinessDay(): IBusinessDay? {
        return parent.getBusinessDay()
    }

    override fun openBusinessDay(dateTime: String, businessDay: String?, json: String) {
        parent.openBusinessDay(dateTime, businessDay, json)
    }

    override fun closeBusinessDay(created: String, businessDay: String?, json: String) {
        parent.closeBusinessDay(created, businessDay, json)
    }

    override fun SavePosReport(posGuid: String, businessDay: String, date: String, State: String?, Time: Long?, Data: String?) {
        parent.SavePosReport(posGuid, businessDay, date, State, Time, Data)
    }

    override fun GetPosReports(date: String): List<DbPosReport> {
        return parent.GetPosReports(date)
    }

    override fun saveTransaction(timestamp: String, number: Long, type: String, cashier: String, receiptData: String, businessDay: String?, voided: Boolean, total: Long, orderNum: Int) {
        parent.saveTransaction(timestamp, number, type, cashier, receiptData, businessDay, voided, total, orderNum)
    }

    override fun saveTenderSales(businessDay: String, type: String, amount: BigDecimal, overPay: BigDecimal,
                                 tenderGuid: String, tenderName: String, time: String, receipt: Long) {
        parent.saveTenderSales(businessDay, type, amount, overPay, tenderGuid, tenderName, time, receipt)
    }

    override fun saveDptSales(businessDay: String, qty: BigDecimal, amount: BigDecimal, dptGuid: String,
                              dptName: String, time: String, receipt: Long) {
        parent.saveDptSales(businessDay, qty, amount, dptGuid, dptName, time, receipt)
    }

    override fun savePluSales(businessDay: String, qty: BigDecimal, amount: BigDecimal, pluGuid: String,
                              pluName: String, time: String, receipt: Long) {
        parent.savePluSales(businessDay, qty, amount, pluGuid, pluName, time, receipt)
    }

    override fun saveTaxSales(businessDay: String, time: String, receipt: Long, taxPercent: BigDecimal,
                              amountWithoutTax: Long, amountTax: Long, amountWithTax: Long) {
        parent.saveTaxSales(businessDay, time, receipt, taxPercent, amountWithoutTax, amountTax, amountWithTax)
    }

    override fun storedReceiptCount(): Long {
        return parent.storedReceiptCount()
    }

    override fun getTransaction(num: Long): DbReceipt? {
        return parent.getTransaction(num)
    }

    override fun toDbReceipt(r: Map<String, Any>): DbReceipt {
        return parent.toDbReceipt(r)
    }

    override fun getTransactionList(guid: String): ArrayList<TransactionList> {
        return parent.getTransactionList(guid)
    }

    /**
     * Sends a new order to the master as JSON with POST /orders/add. A null ordernumber is sent as
     * 0. receiptNumber and json must not be null: the !! below throws, and the caller then gets
     * the no-connection dialog exception. A non-success status ends in that same exception.
     */
    @Throws(RetryableDialogException::class)
    override fun SaveOrder(ordernumber: Long?, receiptNumber: Long?, created: String, json: String?) {
        try {
            TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())

            if (appState.master == null)
                throw RetryableDialogException("Tilauksen tallennus", "Pääkassaa ei löydy verkosta", "Yritä uudelleen")

            // Example: ordernumber null and receiptNumber 12 give a JSON object with orderNum 0
            // and receiptNumber 12, plus created and json as strings.
            val input: HashMap<String, Any> = HashMap()
            input["orderNum"] = ordernumber ?: 0L
            input["receiptNumber"] = receiptNumber!!
            input["created"] = created
            input["json"] = json!!

            val request = Request.Builder()
                    .url("http://${appState.master}:8800/orders/add")
                    .post(gson.toJson(input).toRequestBody("application/json".toMediaType()))
                    .build()
            val response = appState.httpClient.newCall(request).execute()
            // On success the body is not read, only closed so the connection is released.
            if (response.isSuccessful) {
                response.body!!.close()
            } else {
                response.close()
                throw Exception("SaveOrder failed, code=${response.code}")
            }

        } catch (e: Exception) {
            Timber.e(e, "SaveOrder fail")
            throw RetryableDialogException("Tilauksen tallennus", "Ei yhteyttä pääkassaan", "Yritä uudelleen")
        }
    }

    /**
     * Reads every table from the master with GET /tables/all while holding tableLock. A
     * non-success status closes the response and returns an empty list rather than throwing.
     */
    @Throws(RetryableDialogException::class)
    override fun getAllTables(): ArrayList<DbTable> {
        // The lock is held for the whole network round trip, so a slow master also blocks other
        // table calls made through this object.
        synchronized(tableLock) {
            try {
                TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())

                if (appState.master == null)
                    throw RetryableDialogException("Pöytien haku", "Pääkassaa ei löydy verkosta", "Yritä uudelleen")

                val request = Request.Builder()
                        .url("http://${appState.master}:8800/tables/all")
                        .get()
                        .build()

                val response = appState.httpClient.newCall(request).execute()
                if (response.isSuccessful) {
                    val rval = gson.fromJson<ArrayList<DbTable>>(response.body!!.charStream(), object : TypeToken<ArrayList<DbTable>>() {}.type)
                    response.body!!.close()
                    return rval
                }
                response.close()

            } catch (e: Exception) {
                Timber.e(e, "getAllTables fail")
                throw RetryableDialogException("Pöytien haku", "Ei yhteyttä pääkassaan", "Yritä uudelleen")
            }
            return ArrayList()
        }
    }

    /**
     * Opens a table on the master with POST /tables/get, sending the table id and the lock holder,
     * and returns the DbTable the master sends back. A null locked is sent as an empty string, so
     * the key is always present. On a non-success status a fresh DbTable() is returned instead of
     * an error.
     */
    @Throws(RetryableDialogException::class)
    override fun getTable(table: String, locked: String?): DbTable {
        synchronized(tableLock) {
            try {
                TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())

                if (appState.master == null)
                    throw RetryableDialogException("Pöydän avaus", "Pääkassaa ei löydy verkosta", "Yritä uudelleen")

                val input: HashMap<String, Any> = HashMap()
                input["table"] = table
                input["locked"] = locked ?: ""

                val request = Request.Builder()
                        .url("http://${appState.master}:8800/tables/get")
                        .post(gson.toJson(input).toRequestBody("application/json".toMediaType()))
                        .build()

                val response = appState.httpClient.newCall(request).execute()
                if (response.isSuccessful) {
                    val rval = gson.fromJson(response.body!!.charStream(), DbTable::class.java)
                    response.body!!.close()
                    return rval
                }
                response.close()

            } catch (e: Exception) {
                Timber.e(e, "getAllTables fail")
                throw RetryableDialogException("Pöydän avaus", "Ei yhteyttä pääkassaan", "Yritä uudelleen")
            }
            return DbTable()
        }
    }

    /**
     * Asks the master to mark a table as held by name with POST /tables/lock. The reply body is
     * ignored and a non-success status is not reported. Only the master-null check and exceptions
     * raised while sending reach the caller.
     */
    @Throws(RetryableDialogException::class)
    override fun tableLock(table: String, name: String) {
        synchronized(tableLock) {
            try {
                TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())

                if (appState.master == null)
                    throw RetryableDialogException("Pöydän lukitus", "Pääkassaa ei löydy verkosta", "Yritä uudelleen")

                val input: HashMap<String, Any> = HashMap()
                input["table"] = table
                input["name"] = name

                val request = Request.Builder()
                        .url("http://${appState.master}:8800/tables/lock")
                        .post(gson.toJson(input).toRequestBody("application/json".toMediaType()))
                        .build()

                val response = appState.httpClient.newCall(request).execute()
                if (response.isSuccessful) {
                    response.body!!.close()
                }
                response.close()

            } catch (e: Exception) {
                Timber.e(e, "getAllTables fail")
                throw RetryableDialogException("Pöydän lukitus", "Ei yhteyttä pääkassaan", "Yritä uudelleen")
            }
        }
    }

    /**
     * Releases a table with POST /tables/unlock, sending only the table id. As with tableLock, the
     * status code is not checked.
     */
    @Throws(RetryableDialogException::class)
    override fun tableUnlock(table: String) {
        synchronized(tableLock) {
            try {
                TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())

                if (appState.master == null)
                    throw RetryableDialogException("Pöydän vapautus", "Pääkassaa ei löydy verkosta", "Yritä uudelleen")

                val input: HashMap<String, Any> = HashMap()
                input["table"] = table

                val request = Request.Builder()
                        .url("http://${appState.master}:8800/tables/unlock")
                        .post(gson.toJson(input).toRequestBody("application/json".toMediaType()))
                        .build()

                val response = appState.httpClient.newCall(request).execute()
                if (response.isSuccessful) {
                    response.body!!.close()
                }
                response.close()

            } catch (e: Exception) {
                Timber.e(e, "getAllTables fail")
                throw RetryableDialogException("Pöydän vapautus", "Ei yhteyttä pääkassaan", "Yritä uudelleen")
            }
        }
    }

    /**
     * Removes a table on the master with POST /tables/delete and returns the DbTable parsed from
     * the reply. result starts as an empty DbTable, and that is what the caller gets when the
     * status is not successful.
     */
    @Throws(RetryableDialogException::class)
    override fun closeTable(table: String): DbTable {
        synchronized(tableLock) {
            var result = DbTable()
            try {
                TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())

                if (appState.master == null)
                    throw RetryableDialogException("Pöydän sulku", "Pääkassaa ei löydy verkosta", "Yritä uudelleen")

                val input: HashMap<String, Any> = HashMap()
                input["table"] = table

                val request = Request.Builder()
                        .url("http://${appState.master}:8800/tables/delete")
                        .post(gson.toJson(input).toRequestBody("application/json".toMediaType()))
                        .build()

                val response = appState.httpClient.newCall(request).execute()
                if (response.isSuccessful) {
                    result = gson.fromJson(response.body!!.charStream(), DbTable::class.java)
                    response.body!!.close()
                }
                response.close()

            } catch (e: Exception) {
                Timber.e(e, "getAllTables fail")
                throw RetryableDialogException("Pöydän sulku", "Ei yhteyttä pääkassaan", "Yritä uudelleen")
            }
            return result
        }
    }

    /**
     * Saves a table's state and receipt data to the master with POST /tables/update. Success needs
     * both a success status and a body starting with "true". Anything else throws inside the try
     * and reaches the caller as a RetryableDialogException.
     */
    @Throws(RetryableDialogException::class)
    override fun storeTable(time: String, orderNum: Long?, table: String, cashier: String, state: String, locked: String?, receiptData: String?) {
        synchronized(tableLock) {
            try {
                TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())

                if (appState.master == null)
                    throw RetryableDialogException("Pöydän tallennus", "Pääkassaa ei löydy verkosta", "Yritä uudelleen")

                val input: HashMap<String, Any> = HashMap()
                input["timestamp"] = time
                // A null orderNum is sent as 0. When locked is null it is left out of the map, so
                // the JSON lacks that key, rather than carrying an empty string as getTable does.
                input["number"] = orderNum ?: 0
                input["table"] = table
                input["cashier"] = cashier
                input["state"] = state
                if (locked != null)
                    input["locked"] = locked
                // receiptData must not be null; the !! throws otherwise, and the caller sees the
                // dialog exception.
                input["json"] = receiptData!!

                val request = Request.Builder()
                        .url("http://${appState.master}:8800/tables/update")
                        .post(gson.toJson(input).toRequestBody("application/json".toMediaType()))
                        .build()

                val response = appState.httpClient.newCall(request).execute()
                if (response.isSuccessful) {
                    // A missing body reads as "false" and fails the check below. For example, a
                    // body of "true" or "true\n" passes, while "false" or "error" throws.
                    val rval = response.body?.string() ?: "false"
                    response.body!!.close()
                    if(!rval.startsWith("true"))
                        throw Exception("cannot store table, resp=${rval}")
                } else {
                    response.close()
                    throw Exception("cannot store table, code=${response.code}")
                }

            } catch (e: Exception) {
                Timber.e(e, "storeTable fail")
                throw RetryableDialogException("Pöydän tallennus", "Ei yhteyttä pääkassaan", "Yritä uudelleen")
            }
        }
    }

    /**
     * Receipt and order numbers are read from local counters; only incrementing ORDERS goes to the
     * master.
     */
    override fun receiptNumber(): Int {
        return parent.receiptNumber()
    }

    override fun orderNumber(): Int {
        return parent.orderNumber()
    }

    /**
     * The counter named ORDERS is advanced on the master with an empty POST to /orders/number, and
     * the number it returns is used. Every other counter name is handed to the local database.
     */
    @Throws(RetryableDialogException::class)
    override fun IncrementCounter(s: String): Int {
        if (s == "ORDERS") {
            try {
                TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())

                if (appState.master == null)
                    throw RetryableDialogException("Tilausten haku", "Pääkassaa ei löydy verkosta", "Yritä uudelleen")

                val request = Request.Builder()
                        .url("http://${appState.master}:8800/orders/number")
                        .post("".toRequestBody())
                        .build()
                val response = appState.httpClient.newCall(request).execute()
                if (response.isSuccessful) {
                    // The body must be a bare integer: "42" yields 42. Text that toInt() cannot
                    // parse throws NumberFormatException, which the catch turns into a
                    // RetryableDialogException.
                    val ns = response.body!!.string()
                    Timber.i("ns=$ns")
                    return ns.toInt()
                }
                Timber.e("clearOrder failed")
                response.close()
                throw Exception("order number request failed, code=${response.code}")

            } catch (e: Exception) {
                Timber.e(e, "orders fail")
                throw RetryableDialogException("Tilausten haku", "Ei yhteyttä pääkassaan", "Yritä uudelleen")
            }
            return 0
        }
        return parent.IncrementCounter(s)
    }

    /**
     * Counter checks, cashier login and logout, and parameter import are handled locally.
     */
    override fun checkCounter(value: Int) {
        parent.checkCounter(value)
    }

    override fun Login(guid: String, name: String, num: Int, timestamp: Long) {
        parent.Login(guid, name, num, timestamp)
    }

    override fun Logout(guid: String, name: String, num: Int, timestamp: Long) {
        parent.Logout(guid, name, num, timestamp)
    }

    override fun getCashiers(): ArrayList<String> {
        return parent.getCashiers()
    }

    override fun importParameters(s: ByteArray) {
        parent.importParameters(s)
    }

    /**
     * Notifications are added, cleared and listed in the local database only.
     */
    override fun addNotification(guid: String, type: String, time: String, expires: String, html: String) {
        parent.addNotification(guid, type, time, expires, html)
    }

    override fun clearNotifications() {
        parent.clearNotifications()
    }

    override fun notifications(): ArrayList<INotification> {
        return parent.notifications()
    }

    /**
     * Query strings are passed unchanged to the local database; results never come from the
     * master.
     */
    override fun queryWithResultList(s: String): ArrayList<Map<String, Any>> {
        return parent.queryWithResultList(s)
    }

    override fun queryToByteArray(s: String): ByteArray {
        return parent.queryToByteArray(s)
    }

    override fun rawQuery(s: String): Cursor {
        return parent.rawQuery(s)
    }

    override fun getCount(sql: String, vararg args: String): Int {
        return parent.getCount(sql, *args)
    }

    /**
     * Statistics, per-day sales summaries, hourly sales and timesheets are read from local data
     * only.
     */
    override fun getMiscStats(guid: String): HashMap<String, Int> {
        return parent.getMiscStats(guid)
    }

    override fun getTenderSalesByDay(guid: String): ArrayList<Map<String, Any>> {
        return parent.getTenderSalesByDay(guid)
    }

    override fun getDptSalesByDay(guid: String): ArrayList<Map<String, Any>> {
        return parent.getDptSalesByDay(guid)
    }

    override fun getPluSalesByDay(guid: String): ArrayList<Map<String, Any>> {
        return parent.getPluSalesByDay(guid)
    }

    override fun getTaxSalesByDay(guid: String): ArrayList<Map<String, Any>> {
        return parent.getTaxSalesByDay(guid)
    }

    override fun hourlyDptSales(guid: String): ArrayList<Map<String, Any>> {
        return parent.hourlyDptSales(guid)
    }

    override fun hourlyTotalSales(guid: String): ArrayList<Map<String, Any>> {
        return parent.hourlyTotalSales(guid)
    }

    override fun timesheets(guid: String): ArrayList<Map<String, Any>> {
        return parent.timesheets(guid)
    }

    override fun getDailyCustomers(guid: String): Int {
        return parent.getDailyCustomers(guid)
    }

    /**
     * Parked receipts and the receipt store are local as well.
     */
    override fun getParkedReceipts(): ArrayList<SimpleParkedReceipt> {
        return parent.getParkedReceipts()
    }

    override fun getNotifications(): ArrayList<PosNotification> {
        return parent.getNotifications()
    }

    override fun getReceiptFromStore(num: Long): DbReceiptStore? {
        return parent.getReceiptFromStore(num)
    }

}
