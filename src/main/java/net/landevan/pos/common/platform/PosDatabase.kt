/*
 * Keeps a point-of-sale SQLite store for one instance: one file per optional uuid, behind the
 * IPosDatabase interface. It holds receipts, business days, cashier log-ins, per-day sales
 * breakdowns, open tables, parked receipts, orders, counters, notifications, customers, reports
 * and binary files. Most row reads go through the private queryWithResultList, which turns each
 * cursor row into a column-name map that the typed getters then cast into data objects. Times are
 * kept as epoch milliseconds and converted to and from UTC strings by DateToInt and DateToString.
 * The schema is built by create() on a background thread, and access to the Tables rows is
 * serialized on tableLock.
 */
package net.landevan.pos.common.platform

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Environment
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.HashMap
import java.util.TimeZone
import kotlin.concurrent.thread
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
import net.landevan.pos.common.data.Receipt
import net.landevan.pos.common.data.SimpleParkedReceipt
import net.landevan.pos.common.data.TransactionList
import net.landevan.pos.common.interfaces.IPosDatabase
import net.landevan.pos.common.utils.RetryableDialogException
import net.landevan.pos.common.utils.moveFile
import net.landevan.pos.common.utils.DatabaseUtils
import timber.log.Timber

/** PosDatabase is a wrapper for the SQLite database
 */
open class PosDatabase(private val context: Context, uuid: String?) :
        SQLiteOpenHelper(context, getName(uuid), null, DATABASE_VERSION), IPosDatabase {
    /**
     * Gson instance used by getTransactionList to parse each receipt's Json column into a Receipt.
     */
    private val gson: Gson = Gson()
    /**
     * Monitor for every read-modify-write on the Tables rows. Kotlin's synchronized is reentrant,
     * so storeTable can call getTable while already holding it. closeTable runs under this monitor
     * only when storeTable reaches it.
     */
    protected val tableLock = Object()

    companion object {
        // File name used when no uuid is given; getName derives per-uuid names from the same
        // prefix and suffix.
        const val DATABASE_NAME = "agent.sqlite3"
        // Stored files with a lower version are passed to onUpgrade, which compares against 2 to
        // decide whether to add the Orders and TableSales tables.
        const val DATABASE_VERSION = 3

        // A null index gives the shared default file. Any other value gives its own file, e.g. "7"
        // becomes agent_7.sqlite3, so instances with different uuids never share data.
        fun getName(index: String?): String {
            return if (index == null) {
                DATABASE_NAME
            } else {
                "agent_" + index + ".sqlite3"
            }
        }

        // Formats epoch milliseconds as a UTC timestamp with milliseconds and a literal Z, e.g. 0
        // becomes "1970-01-01T00:00:00.000Z". A new SimpleDateFormat is built on each call, so no
        // formatter state is shared between threads.
        fun DateToString(time: Long): String {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = time
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            return sdf.format(calendar.time)
        }

        // Inverse of DateToString. The input must follow the same pattern, and the trailing Z is
        // matched literally while the zone is forced to UTC, so "1970-01-01T00:00:01.000Z" yields
        // 1000. Input that does not parse throws ParseException to the caller, which is how every
        // save method taking a time string fails on malformed input.
        fun DateToInt(date: String): Long {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val calendar = sdf.parse(date)
            return calendar.time
        }

        // Current time in epoch milliseconds; the value does not depend on the default time zone.
        fun CurrentDate(): Long {
            val calendar = Calendar.getInstance()
            return calendar.timeInMillis
        }

        // Reads an integer flag column: null and 0 give false, and any other value, e.g. 1 or 2,
        // gives true.
        fun LongToBoolean(x: Long?): Boolean {
            if (x == null) return false
            return x != 0L
        }

    }


    /**
     * Convenience overload for statements with no bound parameters.
     */
    override fun queryWithResultList(query: String): ArrayList<Map<String, Any?>> {
        return queryWithResultList(query, arrayOf())
    }

    // Runs a query with bound arguments and returns each row as a map of column name to value
    private fun queryWithResultList(query: String, args: Array<String>): ArrayList<Map<String, Any?>> {
        // Each map uses column names as keys. A column that was aliased in SQL appears under its
        // alias.
        val list = ArrayList<Map<String, Any?>>()

        // The writable connection is used even for reads, so the first call opens or creates the
        // file.
        val db = this.writableDatabase
        val cursor = db.rawQuery(query, args)
        cursor?.let {
            if (it.moveToFirst()) {
                do {
                    val zeile = HashMap<String, Any?>()
                    // Holds the last column index, not a row count: three columns give the range
                    // 0..2.
                    val rows = it.columnCount - 1
                    for (i in 0..rows) {
                        val feld = it.getColumnName(i)
                        // BLOB columns match no branch, so their key is absent from the map rather
                        // than mapped to null. File contents are therefore read through cursor
                        // methods instead.
                        when (it.getType(i)) {
                            Cursor.FIELD_TYPE_NULL -> zeile[feld] = null
                            // Integers arrive as Long, so callers must cast map values to Long,
                            // never Int.
                            Cursor.FIELD_TYPE_INTEGER -> zeile[feld] = it.getLong(i)
                            // REAL values arrive as Double. A column declared integer can still
                            // yield a Double when a fractional value was stored in it.
                            Cursor.FIELD_TYPE_FLOAT -> zeile[feld] = it.getDouble(i)
                            Cursor.FIELD_TYPE_STRING -> zeile[feld] = it.getString(i)
                        }
                    }
                    list.add(zeile)
                } while (it.moveToNext())
            }
            // Closes the cursor once every row has been copied, so callers only ever see the
            // detached maps.
            it.close()
        }
        // No rows give an empty list, never null.
        return list
    }

    /**
     * Returns the first column of the first row as bytes, or null when the query yields no row.
     */
    override fun queryToByteArray(query: String): ByteArray? {
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, arrayOf())
        cursor?.apply {
            try {
                if (moveToFirst()) {
                    return getBlob(0)
                }
            } finally {
                // Runs on the early return as well, so the cursor is closed whether or not a row
                // was found.
                close()
            }
        }

        return null
    }

    /**
     * Unlike the other readers, this hands the open cursor to the caller, who must close it;
     * countUntransmitted does so.
     */
    override fun rawQuery(query: String): Cursor {
        val db = this.writableDatabase
        return db.rawQuery(query, arrayOf())
    }

    /**
     * SQLiteOpenHelper calls this only for a brand-new file. Since it does nothing, a new file has
     * no tables until the thread started by create() has run.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // tables are created in create()
    }

    /**
     * Called when the stored file's version is below DATABASE_VERSION. Files at version 1 or 2
     * gain the two tables that version 3 introduced. IF NOT EXISTS makes this harmless when
     * create() has already built them.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion <= 2 && newVersion > 2) {
            db.execSQL("CREATE TABLE IF NOT EXISTS 'Orders'( 'Id' integer primary key autoincrement not null , 'OrderNum' bigint , 'ReceiptNum' bigint , 'Timestamp' bigint , 'Data' varchar );")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'TableSales'( 'Id' integer primary key autoincrement not null , 'StartTime' bigint , 'EndTime' bigint , 'Cashier' varchar, 'Receipt' varchar ,'Total' bigint, 'Guests' bigint, 'Data' varchar );")
        }
    }

    /**
     * Overriding avoids the SQLiteOpenHelper default, which throws on a downgrade. For a newer
     * file opened here, oldVersion exceeds 2, so onUpgrade changes nothing.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }


    /**
     * Returns the Guid of every CashierLogging row still open, i.e. with a null Logout. A cashier
     * logged in twice without a logout appears twice.
     */
    override fun getCashiers(): ArrayList<String> {
        var cashiers = ArrayList<String>()
        val q = queryWithResultList("SELECT Guid FROM CashierLogging where Logout is NULL")
        for (s in q) {
            cashiers.add(s["Guid"] as String)
        }
        return cashiers
    }


    /**
     * Current value of the receipt counter, not the next one. getCount yields 0 if the row is
     * missing.
     */
    override fun receiptNumber(): Int {
        val value = getCount("SELECT Value FROM Counter where Name='receipt'")
        return value
    }

    /**
     * The counter name is upper-case ORDERS, matching the row seeded by create() and reset by
     * clearAllOrders.
     */
    override fun orderNumber(): Int {
        val value = getCount("SELECT Value FROM Counter where Name='ORDERS'")
        return value
    }

    override fun notifications(): ArrayList<INotification> {
        var resultlist = ArrayList<INotification>()
        return resultlist


    }


    /**
     * Maps every Orders row, converting the stored millisecond Timestamp back to a UTC string. The
     * non-null casts require OrderNum, ReceiptNum, Timestamp and Data in every row.
     */
    override fun orders(): ArrayList<DbOrder> {
        var resultlist = ArrayList<DbOrder>()
        val query = queryWithResultList("SELECT * FROM Orders")

        for (row in query) {
            val id = row["Id"] as Long
            val ordernum = row["OrderNum"] as Long
            val receiptnum = row["ReceiptNum"] as Long
            val time = DateToString(row["Timestamp"] as Long)
            val data = row["Data"] as String
            resultlist.add(DbOrder(id, ordernum, receiptnum, time, data))

        }

        return resultlist
    }

    /**
     * The open day is the row whose CloseTime is null. Without ORDER BY, which row is returned is
     * unspecified if several are open. Returns null when none is open.
     */
    override fun getBusinessDay(): IBusinessDay? {
        val query = queryWithResultList("SELECT * FROM BusinessDay WHERE CloseTime IS NULL LIMIT 1")
        if (query.isEmpty()) {
            return null
        }
        // Id, Guid and Json are cast as non-null, while OpenTime and CloseTime may be null.
        val id = query[0]["Id"] as Long
        val guid = query[0]["Guid"] as String
        val openTime = query[0]["OpenTime"] as Long?
        val closeTime = query[0]["CloseTime"] as Long?
        val json = query[0]["Json"] as String

        return IBusinessDay(id, guid, openTime, closeTime, json)
    }

    /**
     * Each call adds a new row with Logout left null, which is what makes getCashiers report the
     * cashier as present.
     */
    override fun Login(guid: String, name: String, num: Int, timestamp: Long) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put("Guid", guid)
        values.put("Login", timestamp)
        values.put("Name", name)
        values.put("Num", num)
        db.insert("CashierLogging", null, values)
    }

    /**
     * Matches by guid alone and closes every still-open row for that cashier with the same
     * timestamp.
     */
    override fun Logout(guid: String, name: String, num: Int, timestamp: Long) {
        val db = this.writableDatabase
        db.execSQL("UPDATE CashierLogging set Logout = ? WHERE Guid = ? AND Logout is Null", arrayOf(timestamp, guid))
    }

    /**
     * The update and the read share one transaction, so the value returned is the one this call
     * produced, e.g. a stored 41 becomes 42 and 42 is returned. An unknown name updates nothing;
     * reading the empty cursor then throws, the transaction ends without success, and the
     * exception reaches the caller.
     */
    @Throws(RetryableDialogException::class)
    override fun IncrementCounter(format: String): Int {
        var value = 0
        val db = this.writableDatabase
        var cursor: Cursor? = null
        db.beginTransaction()
        try {
            db.execSQL("UPDATE Counter SET Value = Value +1 WHERE Name = ?", arrayOf(format))
            cursor = db.query(
                    "Counter", arrayOf("Format", "Value"), "Name = ?",
                    arrayOf(format), null, null, null, "1"
            )
            cursor?.moveToNext()
            value = cursor?.getInt(1) ?: 0
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }

        cursor?.close()
        return value
    }

    /**
     * Raises the receipt counter to at least the given value and never lowers it: stored 10 with
     * value 15 becomes 15, while value 8 leaves 10. Any error is logged and swallowed.
     */
    override fun checkCounter(value: Int) {
        val db = this.writableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.query(
                    "Counter", arrayOf("Format", "Value"), "Name = ?",
                    arrayOf("receipt"), null, null, null, "1"
            )
            cursor?.moveToNext()
            val actual = cursor.getInt(1)
            if (actual < value) {
                db.execSQL("UPDATE Counter SET Value = ? WHERE Name = 'receipt'", arrayOf(value))
            }
        } catch (e: java.lang.Exception) {
            Timber.e(e, "checkCounter")
        } finally {
            cursor?.close()
        }
    }

    /**
     * replace() resolves conflicts only on a unique key. Receipt's only unique key is the
     * autoincrement Id, which is not supplied, so each call adds a new row even for an existing
     * Number. Sync 0 marks the row as pending transmission.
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
        val db = this.writableDatabase
        val cv = ContentValues()
        cv.put("Cashier", cashier)
        cv.put("Type", type)
        cv.put("Number", number)
        // The timestamp must be in DateToString's format, or DateToInt throws before anything is
        // written.
        cv.put("Time", DateToInt(timestamp))
        cv.put("Json", receiptData)
        cv.put("BusinessDayGuid", businessDay)
        // The Boolean is stored as 1 or 0 and is read back through LongToBoolean.
        cv.put("Void", voided)
        cv.put("Total", total)
        cv.put("OrderNum", orderNum)
        cv.put("Sync", 0)
        db.replace("Receipt", null, cv)
    }

    /**
     * Deletes the rows of the listed tables while keeping the schema. Counter rows go too, and
     * create() reseeds them only when it runs again.
     */
    override fun clearData() {
        val db = this.writableDatabase

        db.execSQL("DELETE FROM Receipt")
        db.execSQL("DELETE FROM BusinessDay")
        db.execSQL("DELETE FROM ReceiptStore")
        db.execSQL("DELETE FROM Parameters")
        db.execSQL("DELETE FROM Notification")
        db.execSQL("DELETE FROM CashierLogging")
        db.execSQL("DELETE FROM TenderSales")
        db.execSQL("DELETE FROM DptSales")
        db.execSQL("DELETE FROM PluSales")
        db.execSQL("DELETE FROM Customer")
        db.execSQL("DELETE FROM Tables")
        db.execSQL("DELETE FROM Orders")
        db.execSQL("DELETE FROM TableSales")
        db.execSQL("DELETE FROM Counter")
        db.execSQL("DELETE FROM Files")
    }

    override fun cleanup() {
        // delete old data older than 90 days
        val timestamp = Instant.now().minus(90, ChronoUnit.DAYS).toEpochMilli()
        Timber.i("cleanup timestamp=$timestamp")
        val db = this.writableDatabase
        // The dependent sales and receipt rows are removed first because their subqueries look up
        // old day guids in BusinessDay. Deleting BusinessDay earlier would leave them unmatched.
        // Open days never qualify, since a null CloseTime compared with < is never true.
        db.execSQL(
                "DELETE from TenderSales where BusinessDayGuid in (select Guid FROM BusinessDay where CloseTime < ?);",
                arrayOf(timestamp)
        )
        db.execSQL(
                "DELETE from TaxSales where BusinessDayGuid in (select Guid FROM BusinessDay where CloseTime < ?);",
                arrayOf(timestamp)
        )
        db.execSQL(
                "DELETE from Receipt where BusinessDayGuid in (select Guid FROM BusinessDay where CloseTime < ?);",
                arrayOf(timestamp)
        )
        db.execSQL(
                "DELETE from PluSales where BusinessDayGuid in (select Guid FROM BusinessDay where CloseTime < ?);",
                arrayOf(timestamp)
        )
        db.execSQL(
                "DELETE from DptSales where BusinessDayGuid in (select Guid FROM BusinessDay where CloseTime < ?);",
                arrayOf(timestamp)
        )

        // Log-ins with no Logout are kept, for the same reason.
        db.execSQL(
                "DELETE FROM CashierLogging where Logout < ?",
                arrayOf(timestamp)
        )
        db.execSQL(
                "DELETE FROM BusinessDay where CloseTime < ?",
                arrayOf(timestamp)
        )

    }

    /**
     * Parameters holds a single row. The Json column receives the text of the JSON.
     */
    override fun importParameters(json: ByteArray) {
        val db = this.writableDatabase
        db.execSQL("DELETE FROM Parameters")
        val values = ContentValues()
        values.put("Type", "PRICING")
        values.put("Time", 1)
        // The bytes are decoded as UTF-8, so callers must pass UTF-8 encoded JSON text.
        values.put("Json", String(json, Charsets.UTF_8))
        db.insert("Parameters", null, values)
    }

    /**
     * Inserts a day with a null CloseTime, which makes it the day getBusinessDay returns. dateTime
     * must be in DateToString's format.
     */
    override fun openBusinessDay(dateTime: String, businessDay: String?, json: String) {
        val values = ContentValues()
        values.put("Guid", businessDay)
        values.put("OpenTime", DateToInt(dateTime))
        values.put("Json", json)
        val db = this.writableDatabase
        db.insert("BusinessDay", null, values)
        // Login receipts saved while no day was open have a null BusinessDayGuid. They are
        // attached to the new day here, so timesheets for that day include them. A null guid skips
        // this step.
        businessDay?.let {
            try {
                val cv2 = ContentValues()
                cv2.put("BusinessDayGuid", businessDay)
                db.update(
                        "Receipt",
                        cv2,
                        "BusinessDayGuid is null and Type = 'CASHIER_LOGIN'",
                        arrayOf()
                )
            } catch (e: IllegalArgumentException) {
                Timber.e(e, "openBusinessDay")
            }
        }
    }


    /**
     * Closes every BusinessDay row with a null CloseTime, not only the one named by businessDay,
     * and closes all open cashier log-ins at the same instant.
     */
    override fun closeBusinessDay(
        created: String,
        businessDay: String?,
        json: String
    ) {
        try {
            val db = this.writableDatabase
            val values = ContentValues()
            values.put("CloseTime", DateToInt(created))
            values.put("Json", json)
            db.update("BusinessDay", values, "CloseTime is NULL", arrayOf())

            val cv = ContentValues()
            cv.put("Logout", DateToInt(created))
            db.update("CashierLogging", cv, "Logout is null", arrayOf())

        } catch (e: IllegalArgumentException) {
            Timber.e(e, "cannot logout cashiers")
        }
    }


    /**
     * Sync != 1 alone would skip rows where Sync is null, because a comparison with null is never
     * true; hence the explicit IS NULL. Parked-sale receipts are never returned for transmission.
     */
    override fun transmitReceipts(): ArrayList<DbReceipt> {
        var transactions = ArrayList<DbReceipt>()
        val resultlist = queryWithResultList("SELECT * FROM Receipt where (Sync != 1 or Sync is NULL) and Type != 'PARKED_SALES'")

        for (line in resultlist) {
            transactions.add(toDbReceipt(line))
        }

        return transactions

    }

    /**
     * Uses the same filter as transmitReceipts, so at a given moment the count equals the size of
     * that list.
     */
    override fun countUntransmitted(): Long {
        val cursor = rawQuery("SELECT COUNT(*) FROM Receipt where (Sync != 1 or Sync is NULL) and Type != 'PARKED_SALES'")
        cursor.moveToNext()
        val value = cursor.getLong(0)
        cursor.close()
        return value
    }

    /**
     * Matches by Number, so every row sharing that number is marked as sent.
     */
    override fun setTransmittedReceipt(number: Long) {
        val values = ContentValues()
        values.put("Sync", 1)
        val db = this.writableDatabase
        db.update("Receipt", values, "Number = ?", arrayOf(number.toString()))
    }

    /**
     * BigDecimal values are stored as double in integer-declared columns. SQLite's integer
     * affinity stores a whole value such as 12.0 as 12, but keeps 12.5 as a real. The same column
     * can therefore come back as Long or Double.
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
        val db = this.writableDatabase

        val cv = ContentValues()
        cv.put("BusinessDayGuid", businessDay)
        cv.put("Type", type)
        cv.put("Amount", amount.toDouble())
        cv.put("TenderGuid", tenderGuid)
        cv.put("TenderName", tenderName)
        // time must be in DateToString's format; a parse failure throws before the insert.
        cv.put("Time", DateToInt(time))
        cv.put("OverPay", overPay.toDouble())
        cv.put("ReceiptNumber", receipt)
        db.insert("TenderSales", null, cv)
    }

    /**
     * Qty goes into a float column and is kept as a real. Amount follows the same integer-affinity
     * rule as in saveTenderSales.
     */
    override fun saveDptSales(
        businessDay: String,
        qty: BigDecimal,
        amount: BigDecimal,
        dptGuid: String,
        dptName: String,
        time: String,
        receipt: Long
    ) {
        val db = this.writableDatabase

        val cv = ContentValues()
        cv.put("BusinessDayGuid", businessDay)
        cv.put("Qty", qty.toDouble())
        cv.put("Amount", amount.toDouble())
        cv.put("DptGuid", dptGuid)
        cv.put("DptName", dptName)
        cv.put("Time", DateToInt(time))
        cv.put("ReceiptNumber", receipt)
        db.insert("DptSales", null, cv)
    }

    /**
     * Negative amounts recorded here are what getMiscStats sums under the refunds key.
     */
    override fun savePluSales(
        businessDay: String,
        qty: BigDecimal,
        amount: BigDecimal,
        pluGuid: String,
        pluName: String,
        time: String,
        receipt: Long
    ) {


        val cv = ContentValues()
        cv.put("BusinessDayGuid", businessDay)
        cv.put("Qty", qty.toDouble())
        cv.put("Amount", amount.toDouble())
        cv.put("PluGuid", pluGuid)
        cv.put("PluName", pluName)
        cv.put("Time", DateToInt(time))
        cv.put("ReceiptNumber", receipt)
        writableDatabase.insert("PluSales", null, cv)

    }

    /**
     * Amounts arrive as Long and are stored exactly. TaxPercent is a double in an integer column,
     * so 19.0 is stored as 19 and 7.5 as 7.5, and getTaxSalesByDay groups on that stored value.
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
        val cv = ContentValues()
        cv.put("BusinessDayGuid", businessDay)
        cv.put("ReceiptNumber", receipt)
        cv.put("Time", DateToInt(time))
        cv.put("TaxPercent", taxPercent.toDouble())
        cv.put("AmountWithoutTax", amountWithoutTax)
        cv.put("AmountTax", amountTax)
        cv.put("AmountWithTax", amountWithTax)
        writableDatabase.insert("TaxSales", null, cv)
    }

    /**
     * Counts only rows with Sync exactly 0. Unlike countUntransmitted, null Sync rows are not
     * counted and parked sales are included.
     */
    override fun storedReceiptCount(): Long {
        var data1 = queryWithResultList("SELECT count(*) cnt FROM Receipt where Sync=0")
        if (data1.size == 0) return 0
        val value: Long = data1[0]["cnt"] as Long
        return value
    }


    /**
     * A zero number, or one with no row, gives a DbReceipt with number 0. When several rows share
     * the number, the first one SQLite returns is used.
     */
    override fun getTransaction(num: Long): DbReceipt {
        if (num == 0L) {
            return DbReceipt(number = 0)
        }
        // num is a Long, so only its digits reach the SQL text.
        var data1 = (queryWithResultList("SELECT * FROM Receipt where Number = $num"))
        if (data1.size == 0)
            return DbReceipt(number = 0)

        return toDbReceipt(data1[0])
    }

    /**
     * Converts a queryWithResultList row into a DbReceipt. Time must be non-null, because it goes
     * through a non-null cast into DateToString. Sync is true only for exactly 1, while any
     * non-zero Void counts as voided.
     */
    override fun toDbReceipt(r: Map<String, Any?>): DbReceipt {
        val id = r["Id"] as Long?
        val number = r["Number"] as Long?
        val type = r["Type"] as String?
        val businessDayId = r["BusinessDayGuid"] as String?
        val time = DateToString(r["Time"] as Long)
        val cashier = r["Cashier"] as String?
        val json = r["Json"] as String?
        val sync = ((r["Sync"] as Long?) ?: 0L) == 1L
        val void = LongToBoolean((r["Void"] as Long?))
        val total = r["Total"] as Long?
        val ordernum = r["OrderNum"] as Long?

        return DbReceipt(
                id,
                number,
                type,
                businessDayId,
                time,
                cashier,
                json,
                sync,
                void,
                total,
                orderNum = ordernum
        )
    }

    /**
     * Lists a business day's receipts, highest Number first. Each receipt's Json is parsed with
     * Gson to collect its tender and product names. The parse and the !! calls require a non-null
     * Json and non-null tender and product names.
     */
    override fun getTransactionList(guid: String): ArrayList<TransactionList> {
        val transactions = ArrayList<TransactionList>()
        val receiptdata = queryWithResultList("SELECT * FROM Receipt where BusinessDayGuid = ? ORDER BY Number DESC", arrayOf(guid))
        for (trans in receiptdata) {
            var usedData = gson.fromJson(trans["Json"] as String, Receipt::class.java)
            val receiptId = usedData.id
            // Takes the cashier object's id for the cashierName field, and an empty string when
            // the receipt has no cashier.
            val cashierName = usedData.cashier?.let { it.id!! } ?: ""
            val originalReceiptNumber = usedData.originalReceiptNumber ?: 0
            val tendernames = ArrayList<String>()
            val productnames = ArrayList<String>()
            usedData.tenderLines?.forEach {
                tendernames.add(it.tenderName!!)
            }
            usedData.salesLines?.forEach {
                productnames.add(it.productName!!)
            }
            val number = trans["Number"] as Long?
            val type = trans["Type"] as String?
            val time = DateToString(trans["Time"] as Long)
            val json = trans["Json"] != null
            // Total is stored in hundredths and converted here, e.g. 1250 becomes 12.5.
            val total = (trans["Total"] as Long).toDouble() / 100.0
            val void = LongToBoolean((trans["Void"] as Long?))
            transactions.add(
                    TransactionList(
                            receiptId, number, originalReceiptNumber, cashierName,
                            type, time, json, total, void, tendernames, productnames
                    )
            )
        }
        return transactions
    }

    /**
     * Reads the row for one table name under tableLock. Table, Order and Locked are bracketed in
     * SQL because they collide with SQL keywords. A missing table yields an empty DbTable whose id
     * is null, and storeTable tests exactly that.
     */
    @Throws(RetryableDialogException::class)
    override fun getTable(table: String, locked: String?): DbTable {
        synchronized(tableLock) {
            val rows = queryWithResultList("SELECT * FROM Tables WHERE [Table] = ?", arrayOf(table))
            if (!rows.isEmpty()) {
                val id = rows[0]["Id"] as Long
                val time =
                    DateToString(rows[0]["Time"] as Long)
                val cashier = rows[0]["Cashier"] as String
                val order = rows[0]["Order"] as Long?
                val tableLocked = rows[0]["Locked"] as String?
                val table1 = rows[0]["Table"] as String?
                val state = rows[0]["State"] as String?
                val json = rows[0]["Json"] as String
                val dbTable = DbTable(
                    id,
                    time,
                    cashier,
                    order,
                    tableLocked,
                    table1,
                    state,
                    json
                )

                // The new lock is written after the snapshot was taken, so the returned DbTable
                // still carries the previous Locked value.
                if (locked != null) {
                    val cv = ContentValues()
                    cv.put("Locked", locked)

                    val db = writableDatabase
                    db.update("Tables", cv, "[Table] = ?", arrayOf(table))
                }

                return dbTable
            } else {
                return DbTable()
            }
        }
    }


    /**
     * Saves an open table under tableLock. When a row exists and both sides carry a lock, only the
     * part before the first " - " must agree: "A - x" may be overwritten by "A - y", while "B - y"
     * throws. An existing table with no receipt data is updated in place. Otherwise every row for
     * the name is deleted and a fresh row inserted, which gives it a new Id.
     */
    @Throws(RetryableDialogException::class)
    override fun storeTable(
            time: String, orderNum: Long?, table: String, cashier: String, state: String,
            locked: String?, receiptData: String?
    ) {
        synchronized(tableLock) {
            //Prüfen ob Bereits ein Tisch mit dieser Nummer offen ist
            val today = getTable(table, null)
            if (today.id != null) {
                var todayKey = today.locked
                // The check is skipped when either the stored lock or the incoming one is missing,
                // so an unlocked table accepts any writer.
                if (!todayKey.isNullOrEmpty() && locked != null) {
                    val todayArray = todayKey.split(" - ")
                    val lockArray = locked.split(" - ")
                    if (todayArray[0] != lockArray[0]) {
                        //Lock ID mismatch - wegwerfen
                        Timber.w("lock mismatch " + todayArray[0] + " - " + lockArray[0])
                        throw Exception("lock mismatch " + todayArray[0] + " - " + lockArray[0])
                    }
                }

                // This in-place branch is taken only when a row exists and the call carries no
                // receipt data; all other cases fall through to delete-and-insert.
                if (receiptData == null || receiptData == "") {
                    val cv = ContentValues()
                    cv.put("Cashier", cashier)
                    cv.put("[Table]", table)
                    cv.put("State", state)
                    // Writes an empty string instead of null, because getTable and getAllTables
                    // cast Json as non-null.
                    cv.put("Json", receiptData ?: "")
                    if ((locked != null)) cv.put("Locked", locked)
                    cv.put("Time", DateToInt(time))
                    cv.put("[Order]", orderNum)
                    val db = writableDatabase
                    db.update("Tables", cv, "[Table] = ?", arrayOf(table))
                    return
                }
            }
            // Removes any existing rows for this name before the insert, so a name maps to at most
            // one row after this method.
            closeTable(table)
            Timber.d("storeTable($table) lock=$locked")

            val db = writableDatabase
            val cv = ContentValues()
            cv.put("Cashier", cashier)
            cv.put("[Table]", table)
            cv.put("State", state)
            if ((locked != null)) cv.put("Locked", locked)
            cv.put("Json", receiptData)
            cv.put("Time", DateToInt(time))
            cv.put("[Order]", orderNum)
            db.insert("Tables", null, cv)
        }
    }


    /**
     * Returns the row as it was, with a null id if absent, and then deletes every row with that
     * name.
     */
    @Throws(RetryableDialogException::class)
    override fun closeTable(table: String): DbTable {
        Timber.d("closeTable($table")
        val closed = getTable(table, null)
        val db = writableDatabase
        db.delete("Tables", "[Table] = ?", arrayOf(table))
        return closed
    }

    /**
     * Same column mapping as getTable, for every row. Cashier and Json must be non-null in each
     * row.
     */
    @Throws(RetryableDialogException::class)
    override fun getAllTables(): ArrayList<DbTable> {
        synchronized(tableLock) {
            var returnlist = ArrayList<DbTable>()
            val rows = queryWithResultList("SELECT * FROM Tables")
            for (line in rows) {
                val id = line["Id"] as Long
                val time = DateToString(line["Time"] as Long)
                val cashier = line["Cashier"] as String
                val order = line["Order"] as Long?
                val locked = line["Locked"] as String?
                val table = line["Table"] as String?
                val state = line["State"] as String?
                val json = line["Json"] as String
                returnlist.add(
                    DbTable(
                        id,
                        time,
                        cashier,
                        order,
                        locked,
                        table,
                        state,
                        json
                    )
                )
            }
            return returnlist
        }
    }

    /**
     * Overwrites Locked unconditionally, without the prefix check that storeTable applies. A
     * missing table makes this a no-op.
     */
    @Throws(RetryableDialogException::class)
    override fun tableLock(table: String, name: String) {
        synchronized(tableLock) {
            Timber.d("lockTable($table) lock=$name")
            val db = writableDatabase
            val cv = ContentValues()
            cv.put("Locked", name)
            db.update("Tables", cv, "[Table] = ?", arrayOf(table))
        }
    }

    /**
     * Sets Locked to null, after which storeTable accepts writes for this table from any lock
     * holder.
     */
    @Throws(RetryableDialogException::class)
    override fun tableUnlock(table: String) {
        synchronized(tableLock) {
            Timber.d("unlockTable($table)")
            val db = writableDatabase
            val cv = ContentValues()
            cv.putNull("Locked")
            db.update("Tables", cv, "[Table] = ?", arrayOf(table))
        }
    }


    /**
     * Parks a receipt as a new ReceiptStore row. Its autoincrement Id is the handle that
     * getParkedReceipts lists and getReceiptFromStore takes.
     */
    override fun storeReceipt(
            time: String,
            number: Long,
            orderNumber: Long?,
            cashier: String,
            receiptData: String?
    ) {

        val db = writableDatabase
        val cv = ContentValues()
        cv.put("Clerk", cashier)
        cv.put("Number", number)
        cv.put("OrderNumber", orderNumber)
        cv.put("Time", DateToInt(time))
        cv.put("Json", receiptData)
        db.insert("ReceiptStore", null, cv)
    }

    /**
     * Un-parks a receipt: the row is read and then deleted, so each parked receipt can be
     * retrieved only once. An unknown id gives an empty DbReceiptStore. Clerk and Json must be
     * non-null.
     */
    override fun getReceiptFromStore(num: Long): DbReceiptStore {
        val data =
            queryWithResultList("SELECT * FROM ReceiptStore WHERE Id = $num")
        if (data.isEmpty()) {
            return DbReceiptStore()
        }
        val db = writableDatabase
        db.execSQL("DELETE FROM ReceiptStore WHERE Id = ?", arrayOf(num))

        val id = data[0]["Id"] as Long
        val time = DateToString(data[0]["Time"] as Long)
        val cashier = data[0]["Clerk"] as String
        val number = data[0]["Number"] as Long?
        val orderNumber = data[0]["OrderNumber"] as Long?
        val json = data[0]["Json"] as String

        return DbReceiptStore(
            id,
            time,
            cashier,
            number,
            orderNumber,
            json
        )
    }


    /**
     * num in each entry is the store row Id to pass to getReceiptFromStore, not the receipt
     * Number.
     */
    override fun getParkedReceipts(): ArrayList<SimpleParkedReceipt> {
        var returnparks = ArrayList<SimpleParkedReceipt>()
        val data =
            queryWithResultList("SELECT * FROM ReceiptStore")
        for (line in data) {
            val cashier = line["Clerk"] as String?
            val num = line["Id"] as Long?
            val time = DateToString(line["Time"] as Long)
            returnparks.add(SimpleParkedReceipt(num, cashier, time))
        }
        return returnparks
    }

    /**
     * Any failure while mapping, such as a null Time or Expires, is logged. The rows mapped before
     * the failure are still returned.
     */
    override fun getNotifications(): ArrayList<PosNotification> {
        var returnnotifications = ArrayList<PosNotification>()

        try {
            val data =
                queryWithResultList("SELECT * FROM Notification")
            for (line in data) {
                val id = line["Id"] as Long?
                val guid = line["Guid"] as String?
                val type = line["Type"] as String?
                val time = DateToString(line["Time"] as Long)
                val expires = DateToString(line["Expires"] as Long)
                val html = line["Html"] as String?

                returnnotifications.add(
                        PosNotification(
                                id,
                                guid,
                                type,
                                time,
                                expires,
                                html
                        )
                )
            }
        } catch (e: Exception) {
            Timber.e(e, "notification error")
        }
        return returnnotifications
    }

    /**
     * Rebuilds the file to reclaim space freed by deletes such as cleanup. SQLite refuses VACUUM
     * inside an open transaction.
     */
    override fun vacuum() {
        writableDatabase.execSQL("VACUUM")
    }

    /**
     * Builds the whole schema on a new thread and returns at once. Other methods that touch tables
     * before that thread finishes run against a file that may still lack them. Every statement
     * uses IF NOT EXISTS, so repeated calls only add what is missing.
     */
    override fun create() {
        thread(name = "mando-dbcreate") {
            val db = writableDatabase
            db.execSQL("CREATE TABLE IF NOT EXISTS 'Receipt'( 'Id' integer primary key autoincrement not null , 'Number' integer , 'Type' varchar , 'BusinessDayGuid' varchar , 'Time' bigint , 'Cashier' varchar , 'Json' varchar , 'Sync' integer , 'Void' integer , 'Total' integer , 'OrderNum' integer);")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'ReceiptStore'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'Clerk' varchar , 'Number' integer , 'OrderNumber' integer , 'Json' varchar );")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'Parameters'( 'Id' integer primary key autoincrement not null , 'Type' varchar , 'Time' bigint , 'Expires' bigint , 'Json' varchar );")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'CashierLogging'( 'Id' integer primary key autoincrement not null , 'Guid' varchar , 'Num' integer , 'Name' varchar , 'Login' bigint , 'Logout' bigint );")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'Notification'( 'Id' integer primary key autoincrement not null , 'Guid' varchar , 'Type' varchar , 'Time' bigint , 'Expires' bigint , 'Html' varchar );")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'BusinessDay'( 'Id' integer primary key autoincrement not null , 'Guid' varchar , 'OpenTime' bigint , 'CloseTime' bigint , 'Json' varchar );")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'TenderSales'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'BusinessDayGuid' varchar , 'ReceiptNumber' integer , 'Type' varchar , 'TenderGuid' varchar , 'TenderName' varchar , 'Amount' integer , 'OverPay' integer );")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'DptSales'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'BusinessDayGuid' varchar , 'ReceiptNumber' integer , 'DptGuid' varchar , 'DptName' varchar , 'Qty' float , 'Amount' integer );")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'PluSales'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'BusinessDayGuid' varchar , 'ReceiptNumber' integer , 'PluGuid' varchar , 'PluName' varchar , 'Qty' float , 'Amount' integer );")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'TaxSales'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'BusinessDayGuid' varchar , 'ReceiptNumber' integer , 'TaxPercent' integer , 'AmountWithoutTax' integer , 'AmountTax' integer , 'AmountWithTax' integer );")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'Customer'( 'Id' integer primary key autoincrement not null , 'Guid' varchar , 'Sync' integer , 'Number' varchar , 'Name' varchar , 'Json' varchar );")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'Tables'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'Cashier' varchar , 'Order' integer , 'Locked' varchar , 'Table' varchar , 'State' varchar , 'Json' varchar );")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'Orders'( 'Id' integer primary key autoincrement not null , 'OrderNum' bigint , 'ReceiptNum' bigint , 'Timestamp' bigint , 'Data' varchar );")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'TableSales'( 'Id' integer primary key autoincrement not null , 'StartTime' bigint , 'EndTime' bigint , 'Cashier' varchar, 'Receipt' varchar ,'Total' bigint, 'Guests' bigint, 'Data' varchar );")
            // Counter rows are keyed by Name, which IncrementCounter, checkCounter and getCount
            // all look up.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'Counter'( 'Name' varchar primary key not null , 'Format' varchar , 'Value' integer );")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'Queue'( 'Id' integer primary key autoincrement not null , 'Timestamp' bigint , 'Type' varchar , 'Data' varchar );")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'PosReports'( 'Id' integer primary key autoincrement not null , 'PosGuid' varchar , 'BusinessdayGuid' varchar , 'Date' varchar, 'State' varchar, 'Time' bigint , 'Data' varchar );")

            // Content is a BLOB, which queryWithResultList drops, so the file methods read this
            // table through cursors.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'Files'( 'Id' integer primary key autoincrement not null , 'ImageId' varchar , 'Type' varchar , 'Mime' varchar, 'CheckSum' varchar, 'Content' blob );")

            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'Counter_Name' on 'Counter'('Name');")
            // SQLite identifiers are case-insensitive, so the lower-case table and column names
            // here refer to the tables created above.
            db.execSQL("CREATE INDEX IF NOT EXISTS dptsales_businessday on dptsales(businessdayguid);")
            db.execSQL("CREATE INDEX IF NOT EXISTS plusales_businessday on plusales (businessdayguid);")
            db.execSQL("CREATE INDEX IF NOT EXISTS taxsales_businessday on taxsales (businessdayguid);")
            db.execSQL("CREATE INDEX IF NOT EXISTS tendersales_businessday on tendersales (businessdayguid);")
            db.execSQL("CREATE INDEX IF NOT EXISTS receipt_businessday on Receipt (businessdayguid);")
            db.execSQL("CREATE INDEX IF NOT EXISTS receipt_sync ON Receipt (Sync);")
            db.execSQL("CREATE INDEX IF NOT EXISTS receipt_number ON Receipt (Number);")
            db.execSQL("CREATE INDEX IF NOT EXISTS receipt_type ON Receipt (Type);")
            db.execSQL("CREATE INDEX IF NOT EXISTS businessday_closetime on BusinessDay(CloseTime);")
            db.execSQL("CREATE INDEX IF NOT EXISTS cashierlogging_logout on CashierLogging(Logout);")

            // Counters are seeded only when missing, so existing values survive repeated calls.
            // receipt and ORDERS start at 1, so their first IncrementCounter returns 2. The card
            // payment counter starts at 0, so its first increment returns 1.
            val number =
                queryWithResultList("SELECT * FROM Counter where Name='receipt'")
            if (number.size == 0) {
                db.execSQL("INSERT INTO Counter (Name,Format,Value) VALUES ('receipt','######', 1)")
            }
            val orders =
                queryWithResultList("SELECT * FROM Counter where Name='ORDERS'")
            if (orders.size == 0) {
                db.execSQL("INSERT INTO Counter (Name,Format,Value) VALUES ('ORDERS','######', 1)")
            }
            if (queryWithResultList("SELECT * FROM Counter where Name=?", arrayOf(DatabaseUtils.CardPaymentCounter)).size == 0) {
                db.execSQL("INSERT INTO Counter (Name,Format,Value) VALUES (?,'######', 0)", arrayOf(DatabaseUtils.CardPaymentCounter))
            }
        }
    }


    /**
     * Returns one map per tender line of the day, without aggregation. Amount and OverPay may be
     * Long or Double, depending on how each value was stored.
     */
    override fun getTenderSalesByDay(guid : String): ArrayList<Map<String, Any?>> {
        return queryWithResultList("select ts.Type as 'Type', ts.TenderGuid as 'TenderGuid',ts.Amount as 'Amount', ts.OverPay as 'OverPay' FROM TenderSales ts WHERE ts.BusinessDayGuid=?", arrayOf(guid))
    }
    /**
     * Sums quantity and amount per department for the day, under the lower-case keys guid, name,
     * qty and amount.
     */
    override fun getDptSalesByDay(guid : String): ArrayList<Map<String, Any?>> {
        return queryWithResultList("select ds.DptGuid as 'guid',ds.DptName as 'name',sum(ds.Qty) as 'qty',sum(ds.Amount) as 'amount' FROM DptSales ds WHERE ds.BusinessDayGuid=? GROUP BY ds.DptGuid,ds.DptName", arrayOf(guid))
    }
    /**
     * The same aggregation per product, with the same keys as getDptSalesByDay.
     */
    override fun getPluSalesByDay(guid : String): ArrayList<Map<String, Any?>> {
        return queryWithResultList("select ps.PluGuid as 'guid',ps.PluName as 'name',sum(ps.Qty) as 'qty',sum(ps.Amount) as 'amount' FROM PluSales ps WHERE ps.BusinessDayGuid=? GROUP BY ps.PluGuid,ps.PluName", arrayOf(guid))
    }
    /**
     * Sums the three tax amounts per distinct TaxPercent value for the day.
     */
    override fun getTaxSalesByDay(guid : String): ArrayList<Map<String, Any?>> {
        return queryWithResultList("select ts.TaxPercent,sum(ts.AmountWithoutTax) as 'AmountWithoutTax',sum(ts.AmountTax) as 'AmountTax',sum(ts.AmountWithTax) as 'AmountWithTax' FROM TaxSales ts WHERE ts.BusinessDayGuid=? GROUP BY ts.TaxPercent", arrayOf(guid))
    }


    /**
     * Divides Time by 1000 to get seconds for unixepoch. The hour key is the two-digit text
     * strftime returns: 3600000 ms (01:00 UTC) on a device at UTC+2 gives "03". Rows are grouped
     * by department and hour.
     */
    override fun hourlyDptSales(guid: String): ArrayList<Map<String, Any?>> {
        // times are set to gmt 0 so use locale time to calculate correct hour
        return queryWithResultList("select strftime(\"%H\",(time) / 1000, 'unixepoch','localtime') as hour,dptGuid as guid,dptName as name,sum(qty) as qty,sum(amount) as amount from dptsales where BusinessDayGuid=? group by dptGuid,dptName,hour", arrayOf(guid))

    }
    /**
     * Counts non-void SALES receipts with a non-null Number per local hour and sums their Total,
     * still in hundredths. Void=0 also leaves out rows whose Void is null.
     */
    override fun hourlyTotalSales(guid: String): ArrayList<Map<String, Any?>> {
        // times are set to gmt 0 so use locale time to calculate correct hour
        return queryWithResultList("select strftime(\"%H\",(time) / 1000, 'unixepoch','localtime') as hour,count(Number) as customers,sum(total) as total from Receipt where BusinessDayGuid=? and Type='SALES' and void=0 group by hour", arrayOf(guid))

    }
    /**
     * Returns raw login and logout receipt rows for the day as column maps.
     */
    override fun timesheets(guid: String): ArrayList<Map<String, Any?>> {
        return queryWithResultList("SELECT * FROM Receipt WHERE BusinessDayGuid = ? and Type IN ('CASHIER_LOGIN', 'CASHIER_LOGOUT')", arrayOf(guid))
    }

    /**
     * Closes the helper so the file is complete on disk, then copies it byte for byte to the app's
     * external files directory. It falls back to the external storage root when that directory is
     * unavailable. An earlier backup of the same name is overwritten. The next database access
     * reopens the file.
     */
    override fun backup() : String {
        Timber.i("PosDatabase::backup(), closing database")
        close()
        val inPath =  context.getDatabasePath(databaseName)
        val outPath = File(context.getExternalFilesDir(null) ?: Environment.getExternalStorageDirectory(), "mando_backup.db").path
        val fis = inPath.inputStream()
        fis.use {
            val fos = FileOutputStream(outPath)
            fos.use {
                val buffer = ByteArray(1024);
                var bytesRead : Int
                while (true) {
                    bytesRead = fis.read(buffer)
                    // read returns -1 at end of stream, which ends the copy.
                    if (bytesRead <= 0) break
                    fos.write(buffer, 0, bytesRead)
                }
                fos.flush()
            }
        }
        return outPath
    }

    /**
     * The helper is closed before its file is replaced. Only the archive entry matching the
     * pattern is extracted into the database directory and then moved over this helper's database file. The next
     * database access opens the restored file, and a file below version 3 goes through onUpgrade.
     */
    override fun restore(backupFile: File) {
        close()
        val dbFile = context.getDatabasePath(databaseName)
        val dir = dbFile?.parentFile!!
        // unzip to temporary file
        Zip.unzip(backupFile, dir, Regex("mando_backup.db"))
        // This is the same file name that backup() writes, so an archive holding a file from
        // backup() restores here.
        val tempFile = File(dir, "mando_backup.db")
        // move temp file to regular file
        moveFile(tempFile, dbFile)
        // a thread that used the database meanwhile reopened the replaced file: the next use opens the restored one
        close()
    }

    /**
     * Returns the first column of the first row as an Int. Any exception inside the try, including
     * an empty result, is logged and gives 0.
     */
    override fun getCount(sql: String, vararg args: String): Int {
        var rc = 0
        val db = readableDatabase
        try {
            val cursor = db.rawQuery(sql, args)
            cursor.moveToNext()
            rc = cursor.getInt(0)
            cursor.close()
        } catch (e: java.lang.Exception) {
            Timber.e(e, "getCount: %s", sql)
        }
        return rc
    }

    /**
     * getCount swallows its own query errors and reports 0. Only a failure opening the database,
     * which happens before getCount's try, reaches this catch; the map then keeps the keys already
     * set.
     */
    override fun getStatus() : HashMap<String, Any> {
        val rc = HashMap<String, Any>()
        try {
            rc["receipt_count"] = getCount("SELECT count(*) FROM Receipt")
            rc["businessday_count"] = getCount("SELECT count(*) FROM BusinessDay")
            rc["parameters_count"] = getCount("SELECT count(*) FROM Parameters")
            rc["receipt_value"] = getCount("SELECT Value FROM Counter where Name='receipt'")
            rc["notification_count"] = getCount("SELECT count(*) FROM Notification")
            rc["tables_count"] = getCount("SELECT count(*) FROM Tables")
            rc["receiptstore_count"] = getCount("SELECT count(*) FROM ReceiptStore")
        } catch (e: java.lang.Exception) {
            Timber.e(e, "getStatus failed")
        }
        return rc
    }

    /**
     * Counts the day's non-void SALES receipts. Rows whose Void is null are left out, because
     * Void=0 is not true for null. Errors are logged and give 0.
     */
    override fun getDailyCustomers(guid: String): Int {
        var rc = 0
        val db = readableDatabase
        try {
            val cursor = db.rawQuery(
                "SELECT COUNT(*) value FROM Receipt where BusinessDayGuid=? and Type='SALES' and Void=0",
                arrayOf(guid)
            )
            cursor.moveToNext()
            rc = cursor.getInt(0)
            cursor.close()
        } catch (e: java.lang.Exception) {
            Timber.e(e, "customer count failed")
        }
        return rc
    }

    override fun removeCustomers() {
        writableDatabase.execSQL("DELETE FROM Customer")
    }

    /**
     * active is not stored, and Name is always empty. Number goes into a varchar column, so text
     * affinity stores 42 as "42", which searchCustomers parses back with toLong.
     */
    override fun addCustomer(id: String, customer_num: Int, active: Boolean, data: String?) {
        val db = writableDatabase
        val cv = ContentValues()
        cv.put("Guid", id)
        cv.put("Number", customer_num)
        cv.put("Name", "")
        cv.put("Json", data)
        db.insert("Customer", null, cv)
    }

    override fun searchCustomers(query: String): List<DbCustomer> {
        val returnCustomers = ArrayList<DbCustomer>()
        // the query is not applied; all customers are returned
        val data =
            queryWithResultList("SELECT * FROM Customer")
        for (line in data) {
            val id = line["Id"] as Long?
            val guid = line["Guid"] as String?
            val sync = line["Sync"] as Boolean?
            val number = (line["Number"] as String).toLong()
            val name = line["Name"] as String?
            val birthday = line["Json"] as String?

            returnCustomers.add(
                DbCustomer(
                    id,
                    guid,
                    sync,
                    number,
                    name,
                    birthday
                )
            )
        }
        return returnCustomers
    }

    /**
     * Adds a row on every call; created must be in DateToString's format.
     */
    @Throws(RetryableDialogException::class)
    override fun SaveOrder(ordernumber: Long?, receiptNumber: Long?, created: String, json: String?) {
        val values = ContentValues()
        values.put("OrderNum", ordernumber)
        values.put("ReceiptNum", receiptNumber)
        values.put("Timestamp", DateToInt(created))
        values.put("Data", json)
        writableDatabase.insert("Orders", null, values)
    }

    /**
     * Removes every Orders row carrying that order number.
     */
    @Throws(RetryableDialogException::class)
    override fun clearOrder(num: Long) {
        val whereClause = "[OrderNum] = ?"
        val whereArgs = arrayOf(num.toString())
        writableDatabase.delete("Orders", whereClause, whereArgs)
    }

    /**
     * Deletes all orders and resets the ORDERS counter to 0. The next IncrementCounter("ORDERS")
     * then returns 1, whereas a freshly seeded counter first returns 2.
     */
    override fun clearAllOrders() {
        writableDatabase.delete("Orders",null,null)
        writableDatabase.execSQL("UPDATE Counter SET Value = 0 WHERE Name = ?", arrayOf("ORDERS"))
    }

    /**
     * Delete-then-insert keeps at most one report per PosGuid and business day. The schema spells
     * the column BusinessdayGuid, but SQLite matches column names without regard to case.
     */
    override fun SavePosReport(posGuid: String, businessDay: String, date: String, state: String?, time: Long?, data: String?) {
        val db = writableDatabase
        db.delete("PosReports","PosGuid = ? and BusinessDayGuid = ?", arrayOf(posGuid,businessDay))

        val values = ContentValues()
        values.put("PosGuid", posGuid)
        values.put("BusinessDayGuid", businessDay)
        values.put("Date", date)
        values.put("State", state)
        values.put("Time", time)
        values.put("Data", data)
        db.insert("PosReports", null, values)
    }

    override fun GetPosReports(businessDay: String): List<DbPosReport> {
        val returnlist = mutableListOf<DbPosReport>()
        // businessDay is matched against the Date column, not the business day guid.
        val rows = queryWithResultList("SELECT * FROM PosReports WHERE Date = ?", arrayOf(businessDay))
        for(row in rows) {
            // The map key must be BusinessdayGuid, exactly as spelled in the schema. SELECT *
            // returns the declared name, and map lookups are case-sensitive.
            returnlist.add(
                DbPosReport(
                    row["PosGuid"] as String?,
                    row["BusinessdayGuid"] as String?,
                    row["Date"] as String?,
                    row["State"] as String?,
                    row["Time"] as Long?,
                    row["Data"] as String?
                )
            )
        }
        return returnlist
    }

    override fun clearNotifications() {
        writableDatabase.execSQL("DELETE FROM Notification")
    }

    /**
     * The lower-case keys type and time still fill the Type and Time columns, because SQLite
     * column names are case-insensitive. Both time strings must be in DateToString's format.
     */
    override fun addNotification(guid: String, type: String, time: String, expires: String, html: String) {
        val db = writableDatabase
        val cv = ContentValues()
        cv.put("Guid", guid)
        cv.put("type", type)
        cv.put("time", DateToInt(time))
        cv.put("Expires", DateToInt(expires))
        cv.put("Html", html)
        db.insert("Notification", null, cv)
    }

    override fun putFile(guid: String, type: String, mime: String, chksum : String?, content: InputStream) {
        // replace any existing file with the same id
        val db = this.writableDatabase
        // Deleting first keeps one row per ImageId.
        db.execSQL("DELETE FROM Files WHERE ImageId = ?", arrayOf(guid))

        val cv = ContentValues()
        cv.put("ImageId", guid)
        cv.put("Type", type)
        cv.put("Mime", mime)
        cv.put("CheckSum", chksum)
        // The whole stream is read into memory and stored as one blob. The stream is read to its
        // end but left for the caller to close.
        cv.put("Content", content.readBytes())
        db.insert("Files", null, cv)
    }

    /**
     * Returns metadata without the blob, or null when no file has that id. The selected column
     * order is the positional order passed to DbFile.
     */
    override fun getFileMetadata(guid: String): DbFile? {
        val db = readableDatabase
        var rc : DbFile? = null
        var cursor = db.rawQuery("select ImageId,Type,Mime,CheckSum from Files where ImageId = ?", arrayOf(guid))
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rc = DbFile(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3))
            }
            cursor.close()
        }
        return rc
    }

    /**
     * Lists metadata for every stored file; contents are not loaded.
     */
    override fun getFileList(): List<DbFile> {
        val rc = mutableListOf<DbFile>()
        val db = readableDatabase
        val cursor = db.rawQuery("select ImageId,Type,Mime,CheckSum from Files", arrayOf())
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    rc.add(DbFile(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)))
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        return rc
    }

    /**
     * Loads the whole blob for one id into memory, or returns null when no file has that id.
     */
    override fun getFileData(guid: String): ByteArray? {
        val db = readableDatabase
        val cursor = db.rawQuery("select Content from Files where ImageId = ?", arrayOf(guid))
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                val rc = cursor.getBlob(0)
                cursor.close()
                return rc
            }
            cursor.close()
        }
        return null
    }

    /**
     * Counts the day's no-sale and voided receipts. The refunds key holds the summed negative PLU
     * amounts, not a count. The guid is bound as getCount's parameter, and each figure falls back
     * to 0 on error.
     */
    override fun getMiscStats(guid: String) : HashMap<String, Int> {
        val rc = HashMap<String, Int>()
        rc["nosale"] = getCount(
            "SELECT count(*) FROM Receipt where Type='NO_SALE' and BusinessDayGuid=?", guid
        )
        rc["voids"] = getCount(
            "SELECT count(*) FROM Receipt where Void=1 and BusinessDayGuid=?", guid
        )
        rc["refunds"] = getCount(
            "SELECT sum(Amount) FROM PluSales where BusinessDayGuid=? and Amount < 0", guid
        )
        return rc
    }

}
