/*
 * Bridges the POS database interface onto a native library through JNI, holding one native handle
 * per instance and passing it as the first argument to every external call after creation. The
 * constructor creates the handle and throws if the native side returns zero. The handle is
 * released by close or, if close was never called, by finalize. Reads come back from native code
 * as JSON text that Gson turns into the shared data classes, and most read paths log a parse
 * failure and return an empty list, map or default object instead of throwing. Writes first
 * convert Kotlin-side types: ISO timestamp strings become epoch milliseconds, BigDecimal money
 * becomes whole cents, and null numbers become zero.
 */
package net.landevan.poslib

import android.database.Cursor
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.InputStream
import java.math.BigDecimal
import java.time.Instant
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
import timber.log.Timber

/**
 * RustPosDatabase implements IPosDatabase using native Rust library via JNI.
 *
 * This class loads the libjniapi.so native library and provides methods to
 * interact with the Rust database implementation.
 *
 * @param dbPath Path to the database file
 */
class RustPosDatabase(private val dbPath: String) : IPosDatabase {

    /**
     * The library is loaded once, when the class is first initialized, so the external functions
     * below are bound before any instance's init block calls ICreate. If the library cannot be
     * found, loadLibrary throws and no instance can be built.
     */
    companion object {
        init {
            System.loadLibrary("jniapi")
        }
    }

    /**
     * Native handle for the open database, where zero means none. It is set once in init, reset to
     * zero by close, and passed unchanged to every native call.
     */
    private var dbPtr: Long = 0
    /**
     * One Gson instance serves all JSON parsing and the map-to-receipt round trip in toDbReceipt.
     */
    private val gson = Gson()

    /**
     * Runs after the property initializers, so dbPtr exists before ICreate fills it. A zero result
     * aborts construction with RuntimeException, so any instance a caller holds started with a
     * nonzero handle.
     */
    init {
        Timber.i("Initializing RustPosDatabase with path: $dbPath")
        dbPtr = ICreate(dbPath)
        if (dbPtr == 0L) {
            throw RuntimeException("Failed to initialize Rust database")
        }
        Timber.i("RustPosDatabase initialized successfully with pointer: $dbPtr")
    }

    // Native methods
    private external fun ICreate(dbPath: String): Long
    private external fun IDestroy(dbPtr: Long)
    /**
     * Raw SQL crosses to native code as text and the rows come back as a JSON array, which
     * queryWithResultList parses into maps.
     */
    private external fun IQueryWithResultList(dbPtr: Long, sql: String): String
    private external fun IQueryToByteArray(dbPtr: Long, sql: String): ByteArray
    private external fun IClearData(dbPtr: Long)
    private external fun ICleanup(dbPtr: Long)
    private external fun IVacuum(dbPtr: Long)
    private external fun ICreateStructure(dbPtr: Long)

    // Cashier management
    private external fun IGetCashiers(dbPtr: Long): String
    private external fun IReceiptNumber(dbPtr: Long): Int
    private external fun IOrderNumber(dbPtr: Long): Int
    private external fun IGetOrders(dbPtr: Long): String
    private external fun IGetBusinessDay(dbPtr: Long): String

    private external fun ILogin(dbPtr: Long, guid: String, name: String, num: Int, timestamp: Long)
    private external fun ILogout(dbPtr: Long, guid: String, name: String, num: Int, timestamp: Long)
    private external fun IIncrementCounter(dbPtr: Long, name: String): Int
    private external fun ICheckCounter(dbPtr: Long, value: Int)
    /**
     * timestamp is epoch milliseconds and total is a whole number; saveTransaction converts the
     * ISO string before calling.
     */
    private external fun ISaveTransaction(dbPtr: Long, timestamp: Long, number: Long, type: String, cashier: String, json: String, businessDay: String?, voided: Boolean, total: Long, orderNum: Int)

    // Import operations
    private external fun IImportParameters(dbPtr: Long, data: ByteArray?)

    // Business Day operations
    private external fun IOpenBusinessDay(dbPtr: Long, guid: String, timestamp: Long, json: String)
    private external fun ICloseBusinessDay(dbPtr: Long, guid: String, timestamp: Long, json: String)

    // Transaction operations
    private external fun ITransmitReceipts(dbPtr: Long): String
    private external fun ICountUntransmitted(dbPtr: Long): Long
    private external fun ISetTransmittedReceipt(dbPtr: Long, number: Long)
    /**
     * amount and overPay arrive here as whole cents, already scaled by saveTenderSales.
     */
    private external fun ISaveTenderSales(dbPtr: Long, businessDay: String, type: String, amount: Long, overPay: Long, tenderGuid: String, tenderName: String, time: String, receipt: Long)
    private external fun ISaveDptSales(dbPtr: Long, businessDay: String, qty: Double, amount: Long, dptGuid: String, dptName: String, time: String, receipt: Long)
    private external fun ISavePluSales(dbPtr: Long, businessDay: String, qty: Double, amount: Long, pluGuid: String, pluName: String, time: String, receipt: Long)
    /**
     * taxPercent arrives scaled by 100, so 7.5 percent is 750.
     */
    private external fun ISaveTaxSales(dbPtr: Long, businessDay: String, time: String, receipt: Long, taxPercent: Long, amountWithoutTax: Long, amountTax: Long, amountWithTax: Long)
    private external fun IStoredReceiptCount(dbPtr: Long): Long
    private external fun IGetTransaction(dbPtr: Long, number: Long): String
    private external fun IGetTransactionList(dbPtr: Long, guid: String): String

    // Table operations
    private external fun IGetTable(dbPtr: Long, table: String, locked: String?): String
    private external fun IStoreTable(dbPtr: Long, time: String, orderNum: Long, table: String, cashier: String, state: String, locked: String?, receiptData: String?)
    private external fun ICloseTable(dbPtr: Long, table: String): String
    private external fun IGetAllTables(dbPtr: Long): String
    private external fun ITableLock(dbPtr: Long, table: String, name: String)
    private external fun ITableUnlock(dbPtr: Long, table: String)

    // Receipt store
    private external fun IStoreReceipt(dbPtr: Long, timestamp: Long, number: Long, orderNumber: Long, cashier: String, receiptData: String): Boolean
    /**
     * Nullable return: the native side may hand back a Java null, which getReceiptFromStore treats
     * like the text null.
     */
    private external fun IGetReceiptFromStore(dbPtr: Long, num: Long): String?
    private external fun IGetParkedReceipts(dbPtr: Long): String

    // Sales reports
    private external fun IGetTenderSalesByDay(dbPtr: Long, guid: String): String
    private external fun IGetDptSalesByDay(dbPtr: Long, guid: String): String
    private external fun IGetPluSalesByDay(dbPtr: Long, guid: String): String
    private external fun IGetTaxSalesByDay(dbPtr: Long, guid: String): String
    private external fun IGetHourlyDptSales(dbPtr: Long, guid: String): String
    private external fun IGetHourlyTotalSales(dbPtr: Long, guid: String): String
    private external fun IGetTimesheets(dbPtr: Long, guid: String): String
    private external fun IGetDailyCustomers(dbPtr: Long, guid: String): Int
    private external fun IGetStatus(dbPtr: Long): String

    // Customer operations
    private external fun IRemoveCustomers(dbPtr: Long)
    private external fun IAddCustomer(dbPtr: Long, id: String, customerNum: Int, active: Boolean, data: String?)
    private external fun ISearchCustomers(dbPtr: Long, query: String): String

    // Order operations
    private external fun ISaveOrder(dbPtr: Long, orderNumber: Long, receiptNumber: Long, created: String, json: String?)
    private external fun IClearOrder(dbPtr: Long, num: Long)
    private external fun IClearAllOrders(dbPtr: Long)

    // POS Report operations
    private external fun ISavePosReport(dbPtr: Long, posGuid: String, businessDay: String, date: String, state: String?, time: Long, data: String?)
    private external fun IGetPosReports(dbPtr: Long, date: String): String

    // File operations
    private external fun IPutFile(dbPtr: Long, guid: String, type: String, mime: String, checksum: String?, content: ByteArray?)
    private external fun IGetFileMetadata(dbPtr: Long, guid: String): String?
    private external fun IGetFileData(dbPtr: Long, guid: String): ByteArray
    private external fun IGetFileList(dbPtr: Long): String

    // Backup/restore
    private external fun IBackup(dbPtr: Long): String
    private external fun IRestore(dbPtr: Long, backupPath: String)

    // Helper methods to parse JSON results
    private fun parseJsonToMapList(json: String): ArrayList<Map<String, Any>> {
        return try {
            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // otherwise drop, so Gson builds a list of maps rather than guessing the type.
            val type = object : TypeToken<ArrayList<Map<String, Any>>>() {}.type
            gson.fromJson(json, type) ?: ArrayList()
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse JSON to map list: $json")
            ArrayList()
        }
    }

    /**
     * Same contract as parseJsonToMapList, but for a flat JSON array of strings; used for the
     * cashier list.
     */
    private fun parseJsonToStringList(json: String): ArrayList<String> {
        return try {
            val type = object : TypeToken<ArrayList<String>>() {}.type
            gson.fromJson(json, type) ?: ArrayList()
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse JSON to string list: $json")
            ArrayList()
        }
    }

    // Interface implementations

    override fun queryWithResultList(s: String): ArrayList<Map<String, Any>> {
        val json = IQueryWithResultList(dbPtr, s)
        return parseJsonToMapList(json)
    }

    /**
     * Returns the native byte array unchanged, with no parsing or error handling on this side.
     */
    override fun queryToByteArray(s: String): ByteArray {
        return IQueryToByteArray(dbPtr, s)
    }

    override fun rawQuery(s: String): Cursor {
        throw UnsupportedOperationException("rawQuery not implemented yet")
    }

    override fun getCashiers(): ArrayList<String> {
        val json = IGetCashiers(dbPtr)
        return parseJsonToStringList(json)
    }

    override fun receiptNumber(): Int {
        return IReceiptNumber(dbPtr)
    }

    override fun orderNumber(): Int {
        return IOrderNumber(dbPtr)
    }

    override fun notifications(): ArrayList<INotification> {
        // Empty for now
        return ArrayList()
    }

    /**
     * Parses orders the same way parseJsonToMapList parses rows, but typed to DbOrder. Malformed
     * JSON is logged and becomes an empty list instead of an exception.
     */
    override fun orders(): ArrayList<DbOrder> {
        val json = IGetOrders(dbPtr)
        return try {
            val type = object : TypeToken<ArrayList<DbOrder>>() {}.type
            gson.fromJson(json, type) ?: ArrayList()
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse orders JSON: $json")
            ArrayList()
        }
    }

    override fun getBusinessDay(): IBusinessDay? {
        val json = IGetBusinessDay(dbPtr)
        // The native side encodes a missing business day as the literal text null, which is mapped
        // to null here without calling Gson. Any parse exception is logged and also yields null.
        return if (json == "null") {
            null
        } else {
            try {
                gson.fromJson(json, IBusinessDay::class.java)
            } catch (e: Exception) {
                Timber.e(e, "Failed to parse business day JSON: $json")
                null
            }
        }
    }

    override fun Login(guid: String, name: String, num: Int, timestamp: Long) {
        ILogin(dbPtr, guid, name, num, timestamp)
    }

    override fun Logout(guid: String, name: String, num: Int, timestamp: Long) {
        ILogout(dbPtr, guid, name, num, timestamp)
    }

    override fun IncrementCounter(s: String): Int {
        return IIncrementCounter(dbPtr, s)
    }

    override fun checkCounter(value: Int) {
        ICheckCounter(dbPtr, value)
    }

    /**
     * Converts the ISO timestamp to epoch milliseconds before the native save. Text that
     * Instant.parse rejects, such as an empty string or one without a zone, does not fail the
     * call; the record is stored with the current wall-clock time instead. A null business day is
     * sent as an empty string.
     */
    override fun saveTransaction(
        timestamp: String,
        number: Long,
        type: String,
        cashier: String,
        receiptData: String,
        businessDay: String?,
        voided: Boolean,
        total: Long,
        orderNum: Int
    ) {
        val epochMillis = try {
            Instant.parse(timestamp).toEpochMilli()
        } catch (e: Exception) {
            System.currentTimeMillis()
        }
        ISaveTransaction(dbPtr, epochMillis, number, type, cashier, receiptData, businessDay ?: "", voided, total, orderNum)
    }

    override fun clearData() {
        IClearData(dbPtr)
    }

    override fun cleanup() {
        ICleanup(dbPtr)
    }

    /**
     * The byte array is handed to native code whole. A failure is logged and rethrown, so the
     * caller still sees it, and the success line with the byte count is logged only when the
     * native call returns normally.
     */
    override fun importParameters(s: ByteArray) {
        try {
            IImportParameters(dbPtr, s)
            Timber.i("Successfully imported parameters (${s.size} bytes)")
        } catch (e: Exception) {
            Timber.e(e, "Failed to import parameters")
            throw e
        }
    }

    /**
     * Uses the same timestamp fallback as saveTransaction, so an unparsable dateTime means now. A
     * null businessDay goes to native code as an empty guid.
     */
    override fun openBusinessDay(dateTime: String, businessDay: String?, json: String) {
        val timestamp = try {
            Instant.parse(dateTime).toEpochMilli()
        } catch (e: Exception) {
            System.currentTimeMillis()
        }
        IOpenBusinessDay(dbPtr, businessDay ?: "", timestamp, json)
    }

    /**
     * Mirrors openBusinessDay, taking its timestamp from created.
     */
    override fun closeBusinessDay(created: String, businessDay: String?, json: String) {
        val timestamp = try {
            Instant.parse(created).toEpochMilli()
        } catch (e: Exception) {
            System.currentTimeMillis()
        }
        ICloseBusinessDay(dbPtr, businessDay ?: "", timestamp, json)
    }

    /**
     * Returns the receipts the native side lists for transmission, with an empty list on bad JSON.
     * Nothing here marks them as sent; setTransmittedReceipt is the separate call that takes a
     * receipt number for that.
     */
    override fun transmitReceipts(): ArrayList<DbReceipt> {
        val json = ITransmitReceipts(dbPtr)
        return try {
            val type = object : TypeToken<ArrayList<DbReceipt>>() {}.type
            gson.fromJson(json, type) ?: ArrayList()
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse transmit receipts JSON: $json")
            ArrayList()
        }
    }

    override fun countUntransmitted(): Long {
        return ICountUntransmitted(dbPtr)
    }

    override fun setTransmittedReceipt(number: Long) {
        ISetTransmittedReceipt(dbPtr, number)
    }

    /**
     * Money is scaled to cents by multiplying by 100 and then calling toLong, which drops any
     * fraction. So 12.34 becomes 1234, and 12.345 becomes 1234.5 and then 1234. Negative values
     * drop toward zero, so -0.019 becomes -1.
     */
    override fun saveTenderSales(
        businessDay: String,
        type: String,
        amount: BigDecimal,
        overPay: BigDecimal,
        tenderGuid: String,
        tenderName: String,
        time: String,
        receipt: Long
    ) {
        // Convert BigDecimal to Long (cents)
        val amountCents = amount.multiply(BigDecimal(100)).toLong()
        val overPayCents = overPay.multiply(BigDecimal(100)).toLong()
        ISaveTenderSales(dbPtr, businessDay, type, amountCents, overPayCents, tenderGuid, tenderName, time, receipt)
    }

    override fun saveDptSales(
        businessDay: String,
        qty: BigDecimal,
        amount: BigDecimal,
        dptGuid: String,
        dptName: String,
        time: String,
        receipt: Long
    ) {
        // Quantity crosses as a Double while the amount crosses as whole cents, truncated as in
        // saveTenderSales. For example, 2.5 units at 3.999 send 2.5 and 399.
        val qtyValue = qty.toDouble()
        // Convert BigDecimal to Long (cents)
        val amountCents = amount.multiply(BigDecimal(100)).toLong()
        ISaveDptSales(dbPtr, businessDay, qtyValue, amountCents, dptGuid, dptName, time, receipt)
    }

    override fun savePluSales(
        businessDay: String,
        qty: BigDecimal,
        amount: BigDecimal,
        pluGuid: String,
        pluName: String,
        time: String,
        receipt: Long
    ) {
        // Same conversion as saveDptSales, applied to a PLU line instead of a department.
        val qtyValue = qty.toDouble()
        // Convert BigDecimal to Long (cents)
        val amountCents = amount.multiply(BigDecimal(100)).toLong()
        ISavePluSales(dbPtr, businessDay, qtyValue, amountCents, pluGuid, pluName, time, receipt)
    }

    /**
     * Only the percentage is scaled here; the three amounts are already Long and pass through
     * unchanged. The percentage truncates like the money values, so 7.555 becomes 755.
     */
    override fun saveTaxSales(
        businessDay: String,
        time: String,
        receipt: Long,
        taxPercent: BigDecimal,
        amountWithoutTax: Long,
        amountTax: Long,
        amountWithTax: Long
    ) {
        // Tax percent is stored as percentage * 100
        val scaledTaxPercent = taxPercent.multiply(BigDecimal(100)).toLong()
        ISaveTaxSales(dbPtr, businessDay, time, receipt, scaledTaxPercent, amountWithoutTax, amountTax, amountWithTax)
    }

    override fun storedReceiptCount(): Long {
        return IStoredReceiptCount(dbPtr)
    }

    /**
     * The !! turns a null parse result into an exception so that it lands in the catch. Both that
     * case and malformed JSON return a DbReceipt whose number is 0 rather than throwing.
     */
    override fun getTransaction(num: Long): DbReceipt {
        val json = IGetTransaction(dbPtr, num)
        return try {
            gson.fromJson(json, DbReceipt::class.java)!!
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse transaction JSON: $json")
            DbReceipt(number = 0)
        }
    }

    /**
     * Round-trips the map through JSON so Gson can bind it to DbReceipt by field name. Unlike the
     * native-backed readers, this method does not catch a parse failure, so it reaches the caller.
     */
    override fun toDbReceipt(r: Map<String, Any>): DbReceipt {
        val json = gson.toJson(r)
        return gson.fromJson(json, DbReceipt::class.java)
    }

    /**
     * Lists transactions for the given guid; malformed JSON is logged and yields an empty list.
     */
    override fun getTransactionList(guid: String): ArrayList<TransactionList> {
        val json = IGetTransactionList(dbPtr, guid)
        return try {
            val type = object : TypeToken<ArrayList<TransactionList>>() {}.type
            gson.fromJson(json, type) ?: ArrayList()
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse transaction list JSON: $json")
            ArrayList()
        }
    }

    /**
     * Passes locked through, possibly null. A null parse result or bad JSON yields a default
     * DbTable rather than null.
     */
    override fun getTable(table: String, locked: String?): DbTable {
        val json = IGetTable(dbPtr, table, locked)
        return try {
            gson.fromJson(json, DbTable::class.java) ?: DbTable()
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse table JSON: $json")
            DbTable()
        }
    }

    override fun storeTable(
        time: String,
        orderNum: Long?,
        table: String,
        cashier: String,
        state: String,
        locked: String?,
        receiptData: String?
    ) {
        // A missing order number is sent as 0, while locked and receiptData may stay null because
        // the native signature accepts nullable strings.
        val orderNumber = orderNum ?: 0L
        IStoreTable(dbPtr, time, orderNumber, table, cashier, state, locked, receiptData)
    }

    /**
     * Returns the table as the native side reports it after closing, with the same default-DbTable
     * fallback as getTable.
     */
    override fun closeTable(table: String): DbTable {
        val json = ICloseTable(dbPtr, table)
        return try {
            gson.fromJson(json, DbTable::class.java) ?: DbTable()
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse table JSON: $json")
            DbTable()
        }
    }

    /**
     * All tables arrive as one JSON array; a parse failure is logged and gives an empty list.
     */
    override fun getAllTables(): ArrayList<DbTable> {
        val json = IGetAllTables(dbPtr)
        return try {
            val type = object : TypeToken<ArrayList<DbTable>>() {}.type
            gson.fromJson(json, type) ?: ArrayList()
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse tables JSON: $json")
            ArrayList()
        }
    }

    override fun tableLock(table: String, name: String) {
        ITableLock(dbPtr, table, name)
    }

    override fun tableUnlock(table: String) {
        ITableUnlock(dbPtr, table)
    }

    /**
     * Normalises every argument before the native call: an unparsable time becomes now, a null
     * order number becomes 0, and null receipt data becomes an empty string.
     */
    override fun storeReceipt(
        time: String,
        number: Long,
        orderNumber: Long?,
        cashier: String,
        receiptData: String?
    ) {
        // Convert timestamp string to epoch millis
        val timestamp = try {
            Instant.parse(time).toEpochMilli()
        } catch (e: Exception) {
            System.currentTimeMillis()
        }

        // Order number defaults to 0 if null
        val orderNum = orderNumber ?: 0L

        // Receipt data defaults to empty string if null
        val data = receiptData ?: ""

        try {
            // A false return is turned into an exception inside the try, so the catch logs it once
            // before rethrowing. Exceptions thrown by native code take the same path.
            if (!IStoreReceipt(dbPtr, timestamp, number, orderNum, cashier, data)) {
                throw RuntimeException("Failed to store receipt number: $number")
            }
            Timber.i("Successfully stored receipt number: $number")
        } catch (e: Exception) {
            Timber.e(e, "Failed to store receipt")
            throw e
        }
    }

    override fun getReceiptFromStore(num: Long): DbReceiptStore {
        val json = IGetReceiptFromStore(dbPtr, num)
        // Native code can signal absence either with a Java null or with the literal text null,
        // and both give an empty DbReceiptStore. The !! sends a null parse result to the same
        // fallback.
        return if (json == null || json == "null") {
            DbReceiptStore()
        } else {
            try {
                gson.fromJson(json, DbReceiptStore::class.java)!!
            } catch (e: Exception) {
                Timber.e(e, "Failed to parse receipt store JSON: $json")
                DbReceiptStore()
            }
        }
    }

    /**
     * Parked receipts follow the usual pattern: typed parse, with an empty list on any failure.
     */
    override fun getParkedReceipts(): ArrayList<SimpleParkedReceipt> {
        val json = IGetParkedReceipts(dbPtr)
        return try {
            val type = object : TypeToken<ArrayList<SimpleParkedReceipt>>() {}.type
            gson.fromJson(json, type) ?: ArrayList()
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse parked receipts JSON: $json")
            ArrayList()
        }
    }

    override fun getNotifications(): ArrayList<PosNotification> {
        // Empty for now
        return ArrayList()
    }

    override fun vacuum() {
        IVacuum(dbPtr)
    }

    /**
     * Asks native code to build the schema on the already open handle; the constructor only calls
     * ICreate and does not do this itself.
     */
    override fun create() {
        ICreateStructure(dbPtr)
    }

    /**
     * The report readers below all use parseJsonToMapList, so each returns an empty list on bad
     * JSON and numeric columns arrive as Double.
     */
    override fun getTenderSalesByDay(guid: String): ArrayList<Map<String, Any>> {
        val json = IGetTenderSalesByDay(dbPtr, guid)
        return parseJsonToMapList(json)
    }

    override fun getDptSalesByDay(guid: String): ArrayList<Map<String, Any>> {
        val json = IGetDptSalesByDay(dbPtr, guid)
        return parseJsonToMapList(json)
    }

    override fun getPluSalesByDay(guid: String): ArrayList<Map<String, Any>> {
        val json = IGetPluSalesByDay(dbPtr, guid)
        return parseJsonToMapList(json)
    }

    override fun getTaxSalesByDay(guid: String): ArrayList<Map<String, Any>> {
        val json = IGetTaxSalesByDay(dbPtr, guid)
        return parseJsonToMapList(json)
    }

    override fun hourlyDptSales(guid: String): ArrayList<Map<String, Any>> {
        val json = IGetHourlyDptSales(dbPtr, guid)
        return parseJsonToMapList(json)
    }

    override fun hourlyTotalSales(guid: String): ArrayList<Map<String, Any>> {
        val json = IGetHourlyTotalSales(dbPtr, guid)
        return parseJsonToMapList(json)
    }

    override fun timesheets(guid: String): ArrayList<Map<String, Any>> {
        val json = IGetTimesheets(dbPtr, guid)
        return parseJsonToMapList(json)
    }

    /**
     * Runs sql through queryWithResultList and reads the first value, in JSON order, of the first
     * row; a row holding n: 3.0 yields 3. No rows, an empty first row, or a first value that is
     * not a number all yield 0.
     */
    override fun getCount(sql: String, vararg args: String): Int {
        val results = queryWithResultList(sql)
        return if (results.isNotEmpty()) {
            results[0].values.firstOrNull()?.let { it as? Number }?.toInt() ?: 0
        } else {
            0
        }
    }

    /**
     * Status comes back as one JSON object. As with the list parsers, numbers become Double and
     * any failure yields an empty map.
     */
    override fun getStatus(): java.util.HashMap<String, Any> {
        val json = IGetStatus(dbPtr)
        return try {
            val type = object : TypeToken<HashMap<String, Any>>() {}.type
            gson.fromJson(json, type) ?: HashMap()
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse status JSON: $json")
            HashMap()
        }
    }

    /**
     * The count is returned as the native Int, with no JSON step.
     */
    override fun getDailyCustomers(guid: String): Int {
        return IGetDailyCustomers(dbPtr, guid)
    }

    /**
     * The zero check makes close idempotent. The first call frees the native handle and zeroes
     * dbPtr, and later calls, including the one from finalize, do nothing.
     */
    override fun close() {
        if (dbPtr != 0L) {
            Timber.i("Closing RustPosDatabase")
            IDestroy(dbPtr)
            dbPtr = 0L
        }
    }

    override fun removeCustomers() {
        IRemoveCustomers(dbPtr)
    }

    /**
     * customer_num and data pass straight through, and data may be null.
     */
    override fun addCustomer(id: String, customer_num: Int, active: Boolean, data: String?) {
        IAddCustomer(dbPtr, id, customer_num, active, data)
    }

    /**
     * Parses the matches into DbCustomer; a failure is logged and gives an empty list.
     */
    override fun searchCustomers(query: String): List<DbCustomer> {
        val json = ISearchCustomers(dbPtr, query)
        return try {
            val type = object : TypeToken<List<DbCustomer>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse customers JSON: $json")
            emptyList()
        }
    }

    /**
     * Null order and receipt numbers are both sent as 0, and a null json is passed on as null.
     */
    override fun SaveOrder(ordernumber: Long?, receiptNumber: Long?, created: String, json: String?) {
        val orderNum = ordernumber ?: 0L
        val receiptNum = receiptNumber ?: 0L
        ISaveOrder(dbPtr, orderNum, receiptNum, created, json)
    }

    override fun clearOrder(num: Long) {
        IClearOrder(dbPtr, num)
    }

    override fun clearAllOrders() {
        IClearAllOrders(dbPtr)
    }

    /**
     * A missing time is sent as 0, while state and data stay nullable.
     */
    override fun SavePosReport(posGuid: String, businessDay: String, date: String, state: String?, time: Long?, data: String?) {
        val timeValue = time ?: 0L
        ISavePosReport(dbPtr, posGuid, businessDay, date, state, timeValue, data)
    }

    /**
     * Reports for the date are parsed into DbPosReport, with an empty list on failure.
     */
    override fun GetPosReports(date: String): List<DbPosReport> {
        val json = IGetPosReports(dbPtr, date)
        return try {
            val type = object : TypeToken<List<DbPosReport>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse POS reports JSON: $json")
            emptyList()
        }
    }

    override fun clearNotifications() {
        Timber.w("clearNotifications not implemented yet")
    }

    override fun addNotification(guid: String, type: String, time: String, expires: String, html: String) {
        Timber.w("addNotification not implemented yet")
    }

    override fun putFile(guid: String, type: String, mime: String, chksum: String?, content: InputStream) {
        try {
            // readBytes loads the whole stream into memory before the native call and leaves the
            // stream open, so closing it stays with the caller. A read or native failure is logged
            // and rethrown.
            val bytes = content.readBytes()
            IPutFile(dbPtr, guid, type, mime, chksum, bytes)
            Timber.i("Successfully stored file with guid: $guid")
        } catch (e: Exception) {
            Timber.e(e, "Failed to put file")
            throw e
        }
    }

    override fun getFileMetadata(guid: String): DbFile? {
        val json = IGetFileMetadata(dbPtr, guid)
        return try {
            // A null from native code means there is no metadata, so null is returned without
            // parsing. A parse failure is logged and also returns null.
            if (json != null) {
                gson.fromJson(json, DbFile::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse file metadata JSON: $json")
            null
        }
    }

    override fun getFileData(guid: String): ByteArray {
        // Bytes are returned exactly as native code hands them back, with no logging or fallback.
        return IGetFileData(dbPtr, guid)
    }

    override fun getFileList(): List<DbFile> {
        val json = IGetFileList(dbPtr)
        return try {
            // File metadata for every stored file arrives as one JSON array; a parse failure gives
            // an empty list.
            val type = object : TypeToken<List<DbFile>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse file list JSON: $json")
            emptyList()
        }
    }

    override fun getMiscStats(guid: String): HashMap<String, Int> {
        // Empty for now
        return HashMap()
    }

    /**
     * Backs up the database; returns null if the backup fails.
     */
    override fun backup(): String? {
        Timber.i("PosDatabase::backup(), backing up database")
        return try {
            // Only an exception thrown from native code becomes null; whatever string the native
            // side returns is passed on unchanged.
            IBackup(dbPtr)
        } catch (e: Exception) {
            Timber.e(e, "backup failed")
            null
        }
    }

    /**
     * Restore database from backup
     */
    override fun restore(backupFile: File) {
        Timber.i("PosDatabase::restore(), restoring database from: ${backupFile.absolutePath}")
        try {
            // The absolute path is sent so the native side does not depend on the process working
            // directory. Failures are logged and rethrown, not turned into a return value as in
            // backup.
            IRestore(dbPtr, backupFile.absolutePath)
            Timber.i("Database restored successfully")
        } catch (e: Exception) {
            Timber.e(e, "restore failed")
            throw e
        }
    }

    /**
     * Releases the native database handle when the object is garbage collected.
     */
    protected fun finalize() {
        // Calls close, whose zero check makes this a no-op when close has already run.
        close()
    }
}
