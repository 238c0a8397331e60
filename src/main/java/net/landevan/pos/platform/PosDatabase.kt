/*
 * Stores point-of-sale data in a local SQLite database through Android's SQLiteOpenHelper. The
 * data covers receipts, business days, cashier logins, counters, per-day sales breakdowns,
 * restaurant tables, parked receipts, orders, reports, notifications and binary files. The tables
 * are built by create() on a background thread, while onUpgrade only adds Orders and TableSales
 * for databases below version 3. Most reads go through queryWithResultList, which turns each row
 * into a map keyed by column name; typed getters then cast those map values into data objects, and
 * getCount handles single-value queries. Timestamps cross the interface as UTC ISO-8601 strings
 * and are stored as epoch milliseconds. Sales rows are tied together by the business day Guid, and
 * a receipt's Sync flag drives transmitReceipts, countUntransmitted and setTransmittedReceipt.
 */
package net.landevan.pos.platform

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Environment

import com.google.gson.Gson

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

import kotlin.concurrent.thread

import net.landevan.pos.IPosDatabase
import net.landevan.pos.data.DbCustomer
import net.landevan.pos.data.DbFile
import net.landevan.pos.data.DbOrder
import net.landevan.pos.data.DbPosReport
import net.landevan.pos.data.DbReceipt
import net.landevan.pos.data.DbReceiptStore
import net.landevan.pos.data.DbTable
import net.landevan.pos.data.IBusinessDay
import net.landevan.pos.data.INotification
import net.landevan.pos.data.PosNotification
import net.landevan.pos.data.Receipt
import net.landevan.pos.data.SimpleParkedReceipt
import net.landevan.pos.data.TransactionList
import net.landevan.pos.utils.RetryableDialogException
import net.landevan.pos.utils.moveFile

import timber.log.Timber

/**
 * Each instance opens one database file, chosen from the optional id by getName, so stores with
 * different ids live side by side in separate files.
 */
class PosDatabase constructor(private val context: Context, id:String?)
    : SQLiteOpenHelper(context, getName(id), null, DATABASE_VERSION), IPosDatabase {

    /**
     * Only getTransactionList uses this, to parse the JSON stored in Receipt rows into Receipt
     * objects.
     */
    private val gson = Gson()

    companion object {

        // A null id gives the plain name; otherwise ".sqlite3" is replaced, so id "7" gives
        // "agent_7.sqlite3".
        fun getName(id:String?):String {
            if(id == null) return DATABASE_NAME;
            return DATABASE_NAME.replace(".sqlite3","_${id}.sqlite3")
        }
        // Raising this number makes the helper call onUpgrade, or onDowngrade if it is lowered,
        // the next time the database is opened.
        const val DATABASE_VERSION = 3
        const val DATABASE_NAME = "agent.sqlite3"

        // Converts epoch milliseconds to a UTC string with milliseconds and a literal Z, so 0
        // becomes "1970-01-01T00:00:00.000Z". A new formatter is built on every call, so no
        // SimpleDateFormat instance is shared between callers.
        fun DateToString(time: Long): String {
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(time)
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            format.timeZone = TimeZone.getTimeZone("UTC")
            return format.format(calendar.time)
        }
        // Does the reverse of DateToString and returns epoch milliseconds despite the name, so
        // "1970-01-01T00:00:01.000Z" gives 1000. Text that does not match the pattern makes parse
        // throw ParseException, which reaches every caller that stores a time.
        fun DateToInt(s: String): Long {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            format.timeZone = TimeZone.getTimeZone("UTC")
            val calendar = format.parse(s)
            return calendar.time
        }

        // Current wall-clock time in epoch milliseconds.
        fun CurrentDate(): Long {
            return Calendar.getInstance().timeInMillis
        }


        // Reads integer flag columns such as Void: null and 0 give false, and any other value,
        // negative ones included, gives true.
        fun LongToBoolean(x: Long?): Boolean {
            if(x == null) return false
            return if (x==0L) false else true
        }

    }

    /**
     * Left empty, so a new file has no tables until create() has run; all other queries depend on
     * that.
     */
    override fun onCreate(db: SQLiteDatabase) {
    }

    /**
     * The only upgrade step runs when the stored version is 2 or lower and the target is above 2.
     * It adds Orders and TableSales with IF NOT EXISTS, so rerunning it against a database that
     * already has them changes nothing.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if((oldVersion<=2) and (newVersion>2)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS 'Orders'( 'Id' integer primary key autoincrement not null , 'OrderNum' bigint , 'ReceiptNum' bigint , 'Timestamp' bigint , 'Data' varchar );")
            db.execSQL("CREATE TABLE IF NOT EXISTS 'TableSales'( 'Id' integer primary key autoincrement not null , 'StartTime' bigint , 'EndTime' bigint , 'Cashier' varchar, 'Receipt' varchar ,'Total' bigint, 'Guests' bigint, 'Data' varchar );")
        }
    }
    /**
     * Overriding this replaces the helper's default downgrade handling, which throws. For a real
     * downgrade such as 4 to 3, oldVersion is above 2, so onUpgrade runs no statements.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }

    /**
     * Runs SQL with no bind arguments and copies each row into a HashMap keyed by column name or
     * alias. INTEGER becomes Long, FLOAT becomes Double, TEXT becomes String and NULL becomes
     * null. BLOB columns match no branch and are left out of the map. Callers cast these values,
     * so a column holding a different storage type than they expect throws ClassCastException. A
     * query with no rows returns an empty list.
     */
    override fun queryWithResultList(query: String): ArrayList<Map<String, Any?>> {
        val db = this.writableDatabase
        val resultlist: ArrayList<Map<String, Any?>> = ArrayList()
        // The string is run exactly as given. Callers in this class that build it from text first
        // double each single quote, as in name.replace("'", "''").
        val cursor = db.rawQuery(query, arrayOf())
        cursor?.let {
            // moveToFirst returns false when there are no rows, so the do-while is skipped and the
            // list stays empty.
            if (it.moveToFirst()) {
                do {
                    val row : HashMap<String, Any?> = HashMap()
                    // With SELECT *, the keys are the declared column names, so later lookups such
                    // as item["Table"] or item["BusinessdayGuid"] must use the casing given in
                    // create().
                    for (i in 0..it.columnCount - 1) {
                        val colname = it.getColumnName(i)
                        val type = cursor.getType(i)
                        when(type) {
                            Cursor.FIELD_TYPE_NULL -> row[colname] = null
                            Cursor.FIELD_TYPE_INTEGER -> row[colname] = it.getLong(i)
                            Cursor.FIELD_TYPE_FLOAT -> row[colname] = it.getDouble(i)
                            Cursor.FIELD_TYPE_STRING -> row[colname] = it.getString(i)

                        }
                    }
                    resultlist.add(row)
                }
                while (it.moveToNext())
            }

        }
        // Every value was copied into the maps above, so the rows stay usable after the cursor is
        // closed.
        cursor?.close()
        return resultlist
    }

    /**
     * Returns an open cursor that the caller owns and must close, as countUntransmitted does.
     */
    override fun rawQuery(query: String): Cursor {
        return writableDatabase.rawQuery(query, arrayOf())
    }

    /**
     * A cashier counts as logged in while a CashierLogging row has a NULL Logout. A cashier with
     * two open login rows appears twice in the result.
     */
    override fun getCashiers():ArrayList<String> {
        val result = ArrayList<String>()
        val list = queryWithResultList("SELECT Guid FROM CashierLogging where Logout is NULL")
        for(item in list) {
            result.add(item["Guid"] as String)
        }
        return result
    }

    /**
     * Reads the counter without changing it. It returns 0 when the 'receipt' row is missing,
     * because getCount catches the failed read and keeps its default.
     */
    override fun receiptNumber(): Int {
        return getCount("SELECT Value FROM Counter where Name='receipt'")
    }

    /**
     * Counter names are matched exactly, so 'ORDERS' in upper case must match the row seeded by
     * create() and reset by clearOrder.
     */
    override fun orderNumber(): Int {
        return getCount("SELECT Value FROM Counter where Name='ORDERS'")
    }


    override fun notifications(): ArrayList<INotification> {
        val result = ArrayList<INotification>()
        return result
    }
    /**
     * Maps every Orders row to DbOrder and turns Timestamp millis back into an ISO string. Each
     * column read here is cast to a non-null type, so each row is expected to have all five
     * filled.
     */
    override fun orders(): ArrayList<DbOrder> {
        val list = ArrayList<DbOrder>()
        for(item in queryWithResultList("SELECT * FROM Orders")) {
            list.add(DbOrder(
                item["Id"] as Long,
                item["OrderNum"] as Long,
                item["ReceiptNum"] as Long,
                DateToString(item["Timestamp"] as Long),
                item["Data"] as String
            ))
        }
        return list
    }

    /**
     * The open business day is the row whose CloseTime is NULL. With no ORDER BY, if several days
     * are open, the one returned is whichever SQLite yields first. If none is open, the result is
     * null.
     */
    override fun getBusinessDay(): IBusinessDay? {
        val result = queryWithResultList("SELECT * FROM BusinessDay WHERE CloseTime IS NULL LIMIT 1")
        if(result.isEmpty()) return null
        return IBusinessDay(
            result[0]["Id"] as Long,
            result[0]["Guid"] as String,
            result[0]["OpenTime"] as Long?,
            result[0]["CloseTime"] as Long?,
            result[0]["Json"] as String
        )

    }

    /**
     * Inserts a new row with Logout left NULL; getCashiers and Logout treat that as the cashier
     * being logged in.
     */
    override fun Login(id: String, name: String, num: Int, timestamp: Long) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put("Guid", id)
            put("Login", timestamp)
            put("Name", name)
            put("Num", num)
        }
        db?.insert("CashierLogging", null, values)
    }
    /**
     * Sets the logout time on every still-open row of this Guid, so repeated logins are all closed
     * together. A Guid with no open row leaves the table unchanged.
     */
    override fun Logout(id: String, name: String, num: Int, timestamp: Long) {
        val db = this.writableDatabase
        db?.execSQL(
            "UPDATE CashierLogging set Logout = ? WHERE Guid = ? AND Logout is Null",
            arrayOf<Any?>(timestamp, id)
        )
    }

    /**
     * The increment and the read-back run in one transaction, so the value returned is the one
     * this call produced. For example, a stored Value of 41 becomes 42 and 42 is returned. The
     * projection order Format, Value is why the read below uses column index 1.
     */
    @Throws(RetryableDialogException::class)
    override fun IncrementCounter(name: String): Int {
        var result = 0
        val db = this.writableDatabase
        var cursor: Cursor? = null
        // Android's beginTransaction takes an exclusive lock, so no other connection can change
        // the counter between the UPDATE and the query.
        db.beginTransaction()
        try {
            db.execSQL("UPDATE Counter SET Value = Value +1 WHERE Name = ?", arrayOf<Any?>(name))
            cursor = db.query(
                "Counter", arrayOf("Format", "Value"), "Name = ?",
                arrayOf<String?>(name), null, null, null, "1"
            )
            // The query is limited to one row; moveToNext positions the cursor on it for the
            // getInt call below.
            if (cursor != null) {
                cursor.moveToNext()
            }
            // Without this mark, endTransaction would roll the increment back.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // The elvis fallback only covers a null cursor; a positioned cursor returns its Value
        // column.
        result = cursor?.getInt(1) ?: 0
        cursor?.close()
        return result
    }

    /**
     * Raises the 'receipt' counter to num when it is lower and never lowers it. With a stored
     * Value of 10, num 15 sets it to 15 and num 8 leaves it at 10. Any exception, such as a
     * missing 'receipt' row, is logged and the call returns normally.
     */
    override fun checkCounter(num: Int) {
        val db = this.writableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.query(
                "Counter", arrayOf("Format", "Value"), "Name = ?",
                arrayOf<String?>("receipt"), null, null, null, "1"
            )
            if (cursor != null) {
                cursor.moveToNext()
            }
            // Index 1 is Value because the projection lists Format first.
            if (cursor!!.getInt(1) < num) {
                db.execSQL("UPDATE Counter SET Value = ? WHERE Name = 'receipt'", arrayOf<Any?>(num))
            }
            cursor?.close()

        } catch (ex: Exception) {
            Timber.e(ex,"checkCounter")
        } finally {
            cursor?.close()
        }

    }

    /**
     * Writes one Receipt row with Sync set to 0, which makes it eligible for transmitReceipts
     * until setTransmittedReceipt marks it. Receipt has no unique column besides Id, and Id is not
     * set here, so replace() adds a new row rather than overwriting one with the same Number.
     */
    override fun saveTransaction(
        created: String, num: Long, type: String, cashier: String,
        json: String,
        businessday: String?,
        void: Boolean,
        total: Long,
        order: Int
    ) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put("Cashier", cashier)
            put("Type", type)
            put("Number", num)
            // created must match the DateToString pattern; a ParseException is thrown before
            // anything is written.
            put("Time", DateToInt(created))
            put("Json", json)
            put("BusinessDayGuid", businessday)
            // ContentValues stores the Boolean as 1 or 0; LongToBoolean and the Void=0 filters in
            // the report queries rely on that.
            put("Void", void)
            // Total is kept in integer hundredths; getTransactionList divides it by 100.0, so 1250
            // becomes 12.5.
            put("Total", total)
            put("OrderNum", order)
            put("Sync", 0)
        }
        db?.replace("Receipt", null, values)
    }

    /**
     * Empties fifteen tables one statement at a time. TaxSales, Queue and PosReports keep their
     * rows. Because Counter is emptied too, receiptNumber and orderNumber read 0 until create()
     * seeds the counters again.
     */
    override fun clearData() {
        val db = this.writableDatabase
        db!!.execSQL("DELETE FROM Receipt")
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
        val db = this.writableDatabase
    }
    /**
     * Keeps a single parameters row: every existing row is deleted, then this JSON is inserted as
     * PRICING with Time 1. getParameters, which takes the newest PRICING row, then returns exactly
     * this JSON.
     */
    override fun importParameters(json: String) {
        val db = this.writableDatabase
        db.execSQL("DELETE FROM Parameters")
        val values = ContentValues().apply {
            put("Type", "PRICING")
            put("Time", 1)
            put("Json", json)
        }
        db.insert("Parameters", null, values)
    }

    /**
     * Inserts a day with a NULL CloseTime, which makes it the open day for getBusinessDay. When an
     * id is given, CASHIER_LOGIN receipts saved while no day was open are linked to this day, so
     * timesheets finds them.
     */
    override fun openBusinessDay(created: String, id: String?, json: String) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put("Guid", id)
            put("OpenTime", DateToInt(created))
            put("Json", json)
        }
        db.insert("BusinessDay", null, values)
        // With a null id, the day is stored with a NULL Guid and no receipts are linked to it.
        if(id!=null) {
            try {
                val values1 = ContentValues()
                values1.put("BusinessDayGuid", id)
                // Runs with no bind arguments because the condition has no placeholders. An
                // IllegalArgumentException here is logged, and the BusinessDay insert above stays
                // in place.
                db.update(
                    "Receipt",
                    values1,
                    "BusinessDayGuid is null and Type = 'CASHIER_LOGIN'",
                    arrayOf()
                )
            } catch(ex:IllegalArgumentException) {
                Timber.e(ex,"openBusinessDay")

            }

        }

    }

    /**
     * Closes every open business day, giving each the same close time and JSON. It also logs out
     * every cashier whose Logout is still NULL, using that time, and deletes all customers. A
     * malformed created string throws ParseException from the first DateToInt call, before any row
     * changes, because only IllegalArgumentException is caught.
     */
    override fun closeBusinessDay(created: String, id: String?, json: String) {
        val db = this.writableDatabase
        val values = ContentValues()
        try {
            values.put("CloseTime", DateToInt(created))
            values.put("Json", json)
            db.update("BusinessDay", values, "CloseTime is NULL", arrayOf())
            val values2 = ContentValues()
            values2.put("Logout", DateToInt(created))
            db.update("CashierLogging", values2, "Logout is null", arrayOf())
            db.execSQL("DELETE FROM Customer")
        } catch(ex:IllegalArgumentException) {
            Timber.e(ex,"cannot logout cashiers")
        }
    }

    /**
     * Picks receipts not yet marked as sent, skipping parked sales. The explicit "Sync is NULL" is
     * needed because, in SQL, NULL != 1 is not true. Rows with a NULL Type are also skipped, since
     * NULL != 'PARKED_SALES' is not true either.
     */
    override fun transmitReceipts(): ArrayList<DbReceipt> {
        val list = ArrayList<DbReceipt>()
        for(item in queryWithResultList("SELECT * FROM Receipt where (Sync != 1 or Sync is NULL) and Type != 'PARKED_SALES'")) {
            list.add(toDbReceipt(item))
        }
        return list
    }

    /**
     * Uses the same filter as transmitReceipts, so the count matches that list. COUNT(*) always
     * returns one row, so moveToNext always lands on it.
     */
    override fun countUntransmitted(): Long {
        var result = 0L
        val cursor = rawQuery("SELECT COUNT(*) FROM Receipt where (Sync != 1 or Sync is NULL) and Type != 'PARKED_SALES'");
        cursor.moveToNext()
        result = cursor.getLong(0)
        cursor.close()
        return result
    }

    /**
     * Matches on Number, not Id, so every row sharing that receipt number is marked as sent.
     */
    override fun setTransmittedReceipt(receiptNumber: Long) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put("Sync", 1)
        }
        db.update("Receipt", values, "Number = ?", arrayOf(receiptNumber.toString()))
    }

    /**
     * BigDecimal values are stored as doubles in columns declared integer. Under SQLite's INTEGER
     * affinity, 12.00 is stored as the integer 12 while 12.50 stays the real number 12.5, so
     * readers of Amount and OverPay may get either a Long or a Double. The tip goes into OverPay.
     */
    override fun saveTenderSales(businessday: String, type:String, amount:BigDecimal, tip:BigDecimal, tenderguid:String, tendername:String, created: String, receipt: Long) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put("BusinessDayGuid", businessday)
            put("Type", type)
            put("Amount", amount.toDouble())
            put("TenderGuid", tenderguid)
            put("TenderName", tendername)
            put("Time", DateToInt(created))
            put("OverPay", tip.toDouble())
            put("ReceiptNumber", receipt)
        }
        db.insert("TenderSales", null, values)
    }
    /**
     * Adds one row per department line of a receipt. getDptSalesByDay and hourlyDptSales sum these
     * rows per department.
     */
    override fun saveDptSales(businessday: String, qty:BigDecimal, amount:BigDecimal, guid:String, name:String, created: String, receipt: Long) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put("BusinessDayGuid", businessday)
            put("Qty", qty.toDouble())
            put("Amount", amount.toDouble())
            put("DptGuid", guid)
            put("DptName", name)
            put("Time", DateToInt(created))
            put("ReceiptNumber", receipt)
        }
        db.insert("DptSales", null, values)
    }

    /**
     * Adds one row per product line of a receipt. Rows with a negative Amount are what
     * getMiscStats adds up as refunds.
     */
    override fun savePluSales(businessday: String, qty:BigDecimal, amount:BigDecimal, guid:String, name:String, created: String, receipt: Long) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put("BusinessDayGuid", businessday)
            put("Qty", qty.toDouble())
            put("Amount", amount.toDouble())
            put("PluGuid", guid)
            put("PluName", name)
            put("Time", DateToInt(created))
            put("ReceiptNumber", receipt)
        }
        db.insert("PluSales", null, values)
    }

    /**
     * All amounts arrive as Longs and are stored as integers. getTaxSalesByDay sums them per
     * TaxPercent.
     */
    override fun saveTaxSales(businessday: String, created:String, receipt:Long, percent: Long, nett: Long, taxamount: Long, total: Long) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put("BusinessDayGuid", businessday)
            put("ReceiptNumber", receipt)
            put("Time", DateToInt(created))
            put("TaxPercent", percent)
            put("AmountWithoutTax", nett)
            put("AmountTax", taxamount)
            put("AmountWithTax", total)
        }
        db.insert("TaxSales", null, values)
    }

    /**
     * Counts only rows where Sync is exactly 0. Unlike countUntransmitted, it leaves out rows with
     * a NULL Sync and includes parked sales. count(*) always gives one row, so the size check only
     * matters for an empty list.
     */
    override fun storedReceiptCount():  Long {
        val list = queryWithResultList("SELECT count(*) cnt FROM Receipt where Sync=0")
        if(list.size == 0) return 0L
        return list[0]["cnt"] as Long
    }

    /**
     * Number 0 returns an empty DbReceipt without querying, and so does a number with no row. When
     * several rows share the number, the first one SQLite returns is used. The number is a Long,
     * so it is appended to the SQL without escaping.
     */
    override fun getTransaction(number: Long):DbReceipt {
        if(number==0L) {
            return DbReceipt(null, 0L)
        }
        val list = queryWithResultList("SELECT * FROM Receipt where Number = " + number)
        if(list.size == 0) {
            return DbReceipt(null, 0L)
        }
        return toDbReceipt(list[0])
    }
    /**
     * Time is cast to a non-null Long, so a row with a NULL Time throws. Sync becomes true only
     * when it is exactly 1; both NULL and 0 give false.
     */
    override fun toDbReceipt(r:Map<String, Any?>): DbReceipt {
        return DbReceipt(
            r["Id"] as Long?,
            r["Number"] as Long?,
            r["Type"] as String?,
            r["BusinessDayGuid"] as String?,
            DateToString((r["Time"] as Long)),
            r["Cashier"] as String?,
            r["Json"] as String?,
            (r["Sync"] as Long? ?: 0L) == 1L,
            LongToBoolean(r["Void"] as Long?),
            r["Total"] as Long?,
            r["OrderNum"] as Long?
        )
    }

    /**
     * Lists a day's receipts from the highest Number down. Each row's JSON is parsed with Gson to
     * get the receipt id, the original receipt number (0 when absent), the cashier id, the tender
     * names and the product names. Total is divided by 100.0, so 1999 becomes 19.99.
     */
    override fun getTransactionList(businessDay:String):ArrayList<TransactionList> {
        val list = ArrayList<TransactionList>()
        for(item in queryWithResultList("SELECT * FROM Receipt where BusinessDayGuid = '"+ businessDay.replace("'", "''") +"' ORDER BY Number DESC")) {
            val r = gson.fromJson<Receipt>(item["Json"] as String, Receipt::class.java)
            val id = r.id
            val refNo = r.originalReceiptNumber ?: 0L
            // A receipt without a cashier gives "". A cashier whose id is null makes the !! throw
            // NullPointerException.
            val cashier = r.cashier?.let { it.id!! } ?: ""

            var tendernames =  ArrayList<String>()
            var plus =  ArrayList<String>()
            // A null tenderLines or salesLines list leaves the matching name list empty, while a
            // null name inside a line throws.
            if(r.tenderLines != null) for(tender in r.tenderLines) tendernames.add(tender.tenderName!!)
            if(r.salesLines != null) for(line in r.salesLines) plus.add(line.productName!!)

            list.add(TransactionList(
                id,
                item["Number"] as Long?,
                refNo,
                cashier,
                item["Type"] as String?,
                DateToString(item["Time"] as Long),
                item["Json"] != null,
                (item["Total"] as Long)/100.0,
                LongToBoolean(item["Void"] as Long?),
                tendernames,
                plus
            ))
        }
        return list
    }

    /**
     * Table and Order are SQL keywords, so those columns are quoted with brackets. No match
     * returns a default DbTable, whose id storeTable treats as null. With duplicate names, the
     * first row returned wins.
     */
    @Throws(RetryableDialogException::class)
    override fun getTable(name:String): DbTable {
        val list = queryWithResultList("SELECT * FROM Tables WHERE [Table] = '${name.replace("'", "''")}'")
        if (list.isEmpty()) return DbTable()
        return DbTable(
            list[0]["Id"] as Long,
            DateToString(list[0]["Time"] as Long),
            list[0]["Cashier"] as String,
            list[0]["Order"] as Long?,
            list[0]["Locked"] as String?,
            list[0]["Table"] as String?,
            list[0]["State"] as String?,
            list[0]["Json"] as String
        )
    }
    /**
     * If the table already exists and json is null or empty, the existing row is updated in place
     * and keeps its Id. Otherwise every row with that name is deleted and a fresh one is inserted,
     * leaving exactly one row for the name. Locked is only written when it is non-null. The update
     * path therefore keeps the current lock, and the insert path starts with Locked as NULL.
     */
    @Throws(RetryableDialogException::class)
    override fun storeTable(time: String, number:Long?, table: String, cashier: String, state: String, locked: String?, json: String?) {
        val current = getTable(table)
        // A null id means getTable found no row for this name.
        if(current.id != null && (json == null || json == "" )) {
            val db = this.writableDatabase
            val values = ContentValues().apply {
                put("Cashier", cashier)
                // ContentValues keys become column names in the generated SQL, so the brackets
                // quote the keywords Table and Order there too.
                put("[Table]", table)
                put("State", state)
                put("Json", json)
                if (locked != null) put("Locked", locked)
                put("Time", DateToInt(time))
                put("[Order]", number)
            }
            db.update("Tables", values, "[Table] = ?", arrayOf(table))
        } else {
            closeTable(table)
            val db = this.writableDatabase
            val values = ContentValues().apply {
                put("Cashier", cashier)
                put("[Table]", table)
                put("State", state)
                if (locked != null) put("Locked", locked)
                put("Json", json)
                put("Time", DateToInt(time))
                put("[Order]", number)
            }
            db.insert("Tables", null, values)
        }
    }

    /**
     * Removes every row with this table name; a name with no row changes nothing.
     */
    @Throws(RetryableDialogException::class)
    override fun closeTable(table:String) {
        val db = this.writableDatabase
        db.delete("Tables", "[Table] = ?", arrayOf(table) )
    }

    /**
     * Maps each row the same way as getTable. Time, Cashier and Json are cast to non-null types,
     * so a row with NULL in any of them throws.
     */
    @Throws(RetryableDialogException::class)
    override fun getAllTables(): ArrayList<DbTable> {
        val list = queryWithResultList("SELECT * FROM Tables")
        val result = ArrayList<DbTable>()
        for(item in list) {
            result.add(DbTable(
                item["Id"] as Long,
                DateToString(item["Time"] as Long),
                item["Cashier"] as String,
                item["Order"] as Long?,
                item["Locked"] as String?,
                item["Table"] as String?,
                item["State"] as String?,
                item["Json"] as String
            ))
        }
        return result
    }

    /**
     * Overwrites whatever lock holder is stored without checking it. A table name with no row is
     * left without any row.
     */
    @Throws(RetryableDialogException::class)
    override fun tableLock(table:String, locked:String) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put("Locked", locked)
        }
        db.update("Tables", values, "[Table] = ?", arrayOf(table))
    }

    /**
     * Clears the holder by writing NULL into Locked for every row with this name.
     */
    @Throws(RetryableDialogException::class)
    override fun tableUnlock(table:String) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            putNull("Locked")
        }
        db.update("Tables", values, "[Table] = ?", arrayOf(table))
    }

    /**
     * Parks a receipt in ReceiptStore, which is separate from Receipt. getParkedReceipts lists
     * parked receipts and getReceiptFromStore takes one out.
     */
    override fun storeReceipt(time: String, number: Long, orderNumber: Long?, cashier: String, receiptJson: String?) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put("Clerk", cashier)
            put("Number", number)
            put("OrderNumber", orderNumber)
            put("Time", DateToInt(time))
            put("Json", receiptJson)
        }
        db.insert("ReceiptStore", null, values)
    }


    /**
     * Reads and removes in one call. The row is deleted before its data is returned, so each
     * parked receipt can be taken out once. An unknown id returns an empty DbReceiptStore and
     * deletes nothing.
     */
    override fun getReceiptFromStore(id: Long): DbReceiptStore {
        val list = queryWithResultList("SELECT * FROM ReceiptStore WHERE Id = " + id)
        if(list.isEmpty()) return DbReceiptStore()
        this.writableDatabase!!.execSQL("DELETE FROM ReceiptStore WHERE Id = ?", arrayOf<Any?>(id))
        return DbReceiptStore(
            list[0]["Id"] as Long,
            DateToString(list[0]["Time"] as Long),
            list[0]["Clerk"] as String,
            list[0]["Number"] as Long?,
            list[0]["OrderNumber"] as Long?,
            list[0]["Json"] as String
        )
    }

    /**
     * Returns only Id, clerk and time for each parked receipt; the JSON is loaded later through
     * getReceiptFromStore.
     */
    override fun getParkedReceipts(): ArrayList<SimpleParkedReceipt> {
        val list = queryWithResultList("SELECT * FROM ReceiptStore")
        val result = ArrayList<SimpleParkedReceipt>()
        for (item in list) {
            result.add(
                SimpleParkedReceipt(
                    item["Id"] as Long?,
                    item["Clerk"] as String?,
                    DateToString(item["Time"] as Long)
                )
            )
        }
        return result
    }

    /**
     * Any failure, for example a NULL Time or Expires hitting the non-null cast, is logged. The
     * notifications collected before the failing row are still returned.
     */
    override fun getNotifications(): ArrayList<PosNotification> {
        val list = ArrayList<PosNotification>()
        try {
            for(item in queryWithResultList("SELECT * FROM Notification")) {
                list.add(PosNotification(
                    item["Id"] as Long?,
                    item["Guid"] as String?,
                    item["Type"] as String?,
                    DateToString(item["Time"] as Long),
                    DateToString(item["Expires"] as Long),
                    item["Html"] as String?
                ))
            }
        } catch(ex:Exception) {
            Timber.e(ex,"notification error")
        }
        return list
    }

    /**
     * Rebuilds the database file to reclaim free pages; SQLite rejects VACUUM inside an open
     * transaction.
     */
    override fun vacuum() {
        val db = this.writableDatabase
        db.execSQL("VACUUM")
    }

    /**
     * Builds the schema on a new thread and returns immediately, without waiting for the thread.
     * Every statement uses IF NOT EXISTS, and the counters are seeded only when missing, so
     * calling it again keeps existing data and counter values.
     */
    override fun create() {
        val db = this

        thread(name = "mando-dbcreate") {
            // writableDatabase is read for each statement; once the helper has opened the
            // database, it hands back that same open instance.
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'Receipt'( 'Id' integer primary key autoincrement not null , 'Number' integer , 'Type' varchar , 'BusinessDayGuid' varchar , 'Time' bigint , 'Cashier' varchar , 'Json' varchar , 'Sync' integer , 'Void' integer , 'Total' integer , 'OrderNum' integer);")
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'ReceiptStore'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'Clerk' varchar , 'Number' integer , 'OrderNumber' integer , 'Json' varchar );")
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'Parameters'( 'Id' integer primary key autoincrement not null , 'Type' varchar , 'Time' bigint , 'Expires' bigint , 'Json' varchar );")
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'CashierLogging'( 'Id' integer primary key autoincrement not null , 'Guid' varchar , 'Num' integer , 'Name' varchar , 'Login' bigint , 'Logout' bigint );")
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'Notification'( 'Id' integer primary key autoincrement not null , 'Guid' varchar , 'Type' varchar , 'Time' bigint , 'Expires' bigint , 'Html' varchar );")
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'BusinessDay'( 'Id' integer primary key autoincrement not null , 'Guid' varchar , 'OpenTime' bigint , 'CloseTime' bigint , 'Json' varchar );")
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'TenderSales'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'BusinessDayGuid' varchar , 'ReceiptNumber' integer , 'Type' varchar , 'TenderGuid' varchar , 'TenderName' varchar , 'Amount' integer , 'OverPay' integer );")
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'DptSales'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'BusinessDayGuid' varchar , 'ReceiptNumber' integer , 'DptGuid' varchar , 'DptName' varchar , 'Qty' float , 'Amount' integer );")
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'PluSales'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'BusinessDayGuid' varchar , 'ReceiptNumber' integer , 'PluGuid' varchar , 'PluName' varchar , 'Qty' float , 'Amount' integer );")
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'TaxSales'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'BusinessDayGuid' varchar , 'ReceiptNumber' integer , 'TaxPercent' integer , 'AmountWithoutTax' integer , 'AmountTax' integer , 'AmountWithTax' integer );")
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'Customer'( 'Id' integer primary key autoincrement not null , 'Guid' varchar , 'Sync' integer , 'Number' varchar , 'Name' varchar , 'Json' varchar );")
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'Tables'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'Cashier' varchar , 'Order' integer , 'Locked' varchar , 'Table' varchar , 'State' varchar , 'Json' varchar );")
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'Orders'( 'Id' integer primary key autoincrement not null , 'OrderNum' bigint , 'ReceiptNum' bigint , 'Timestamp' bigint , 'Data' varchar );")
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'TableSales'( 'Id' integer primary key autoincrement not null , 'StartTime' bigint , 'EndTime' bigint , 'Cashier' varchar, 'Receipt' varchar ,'Total' bigint, 'Guests' bigint, 'Data' varchar );")
            // Counter rows are keyed by Name. IncrementCounter and checkCounter read Value at
            // index 1 because they select Format first.
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'Counter'( 'Name' varchar primary key not null , 'Format' varchar , 'Value' integer );")
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'Queue'( 'Id' integer primary key autoincrement not null , 'Timestamp' bigint , 'Type' varchar , 'Data' varchar );")
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'PosReports'( 'Id' integer primary key autoincrement not null , 'PosGuid' varchar , 'BusinessdayGuid' varchar , 'Date' varchar, 'State' varchar, 'Time' bigint , 'Data' varchar );")
            // Content is a blob, and queryWithResultList drops blob columns, so file bytes are
            // read through getFileData instead.
            db.writableDatabase?.execSQL("CREATE TABLE IF NOT EXISTS 'Files'( 'Id' integer primary key autoincrement not null , 'ImageId' varchar , 'Type' varchar , 'Mime' varchar, 'CheckSum' varchar, 'Content' blob );")
            db.writableDatabase?.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'Counter_Name' on 'Counter'('Name');")

            // Indexes on BusinessDayGuid serve the per-day report queries; SQLite matches table
            // and column names regardless of case.
            db.writableDatabase?.execSQL("CREATE INDEX IF NOT EXISTS dptsales_businessday on dptsales(businessdayguid);")
            db.writableDatabase?.execSQL("CREATE INDEX IF NOT EXISTS plusales_businessday on plusales (businessdayguid);")
            db.writableDatabase?.execSQL("CREATE INDEX IF NOT EXISTS taxsales_businessday on taxsales (businessdayguid);")
            db.writableDatabase?.execSQL("CREATE INDEX IF NOT EXISTS tendersales_businessday on tendersales (businessdayguid);")
            db.writableDatabase?.execSQL("CREATE INDEX IF NOT EXISTS receipt_businessday on Receipt (businessdayguid);")
            // These indexes serve the IS NULL lookups in getBusinessDay, getCashiers, Logout and
            // closeBusinessDay.
            db.writableDatabase?.execSQL("CREATE INDEX IF NOT EXISTS businessday_closetime on BusinessDay(CloseTime);")
            db.writableDatabase?.execSQL("CREATE INDEX IF NOT EXISTS cashierlogging_logout on CashierLogging(Logout);")

            // Each counter is inserted at 1 only when its row is absent, which also restores both
            // counters after clearData has emptied Counter.
            val list = db.queryWithResultList("SELECT * FROM Counter where Name='receipt'")
            if(list.size == 0) db.writableDatabase?.execSQL("INSERT INTO Counter (Name,Format,Value) VALUES ('receipt','######', 1)")

            val list1 = db.queryWithResultList("SELECT * FROM Counter where Name='ORDERS'")
            if(list1.size == 0) db.writableDatabase?.execSQL("INSERT INTO Counter (Name,Format,Value) VALUES ('ORDERS','######', 1)")
        }
    }
    /**
     * Returns the raw tender rows of a day without summing them. As described in saveTenderSales,
     * Amount and OverPay may come back as Long or Double.
     */
    override fun getTenderSalesByDay(bizday: String):ArrayList<Map<String, Any?>> {
        val kwery = "select ts.Type as 'Type', ts.TenderGuid as 'TenderGuid',ts.Amount as 'Amount', ts.OverPay as 'OverPay' " +
                "FROM TenderSales ts WHERE ts.BusinessDayGuid='${bizday.replace("'", "''")}'"

        val  rawdata = queryWithResultList(kwery)
        return rawdata
    }

    /**
     * Groups by both guid and name, so a department renamed during the day gives two rows with the
     * same guid.
     */
    override fun getDptSalesByDay(bizday: String):ArrayList<Map<String, Any?>> {
        val kwery = "select ds.DptGuid as 'guid',ds.DptName as 'name',sum(ds.Qty) as 'qty',sum(ds.Amount) as 'amount' " +
                "FROM DptSales ds WHERE ds.BusinessDayGuid='${bizday.replace("'", "''")}' GROUP BY ds.DptGuid,ds.DptName"

        val rawdata = queryWithResultList(kwery)
        return rawdata
    }

    /**
     * Groups by guid and name like the department query, giving quantity and amount totals per
     * product for the day.
     */
    override fun getPluSalesByDay(bizday: String):ArrayList<Map<String, Any?>> {
        val kwery = "select ps.PluGuid as 'guid',ps.PluName as 'name',sum(ps.Qty) as 'qty',sum(ps.Amount) as 'amount' " +
                "FROM PluSales ps WHERE ps.BusinessDayGuid='${bizday.replace("'", "''")}' GROUP BY ps.PluGuid,ps.PluName"
        val rawdata = queryWithResultList(kwery)
        return rawdata
    }

    /**
     * Sums the three tax amounts per TaxPercent for the given day.
     */
    override fun getTaxSalesByDay(bizday: String):ArrayList<Map<String, Any?>> {
        val kwery = "select ts.TaxPercent,sum(ts.AmountWithoutTax) as 'AmountWithoutTax',sum(ts.AmountTax) as 'AmountTax',sum(ts.AmountWithTax) as 'AmountWithTax' " +
                "FROM TaxSales ts WHERE ts.BusinessDayGuid='${bizday.replace("'", "''")}' GROUP BY ts.TaxPercent"

        val  rawdata = queryWithResultList(kwery)
        return rawdata
    }

    /**
     * Time in millis divided by 1000 gives Unix seconds; 'localtime' shifts that to the device
     * time zone, and %H yields a two-digit hour. For example, Time 3600000 on a device at UTC+2
     * gives "03". Rows are summed per department and hour.
     */
    override fun hourlyDptSales (bizday: String):ArrayList<Map<String, Any?>> {
        val kwery = "select strftime(\"%H\",(time) / 1000, 'unixepoch','localtime') as hour," +
                "dptGuid as guid,dptName as name,sum(qty) as qty,sum(amount) as amount " +
                "from dptsales where BusinessDayGuid='${bizday.replace("'", "''")}' group by dptGuid,dptName,hour"

        val rawdata = queryWithResultList(kwery)
        return rawdata
    }

    /**
     * Per hour, this counts non-void SALES receipts as customers and sums their Total in
     * hundredths. void=0 also drops rows whose Void is NULL.
     */
    override fun hourlyTotalSales (bizday: String):ArrayList<Map<String, Any?>> {
        val kwery = "select strftime(\"%H\",(time) / 1000, 'unixepoch','localtime') as hour,count(Number) as customers,sum(total) as total " +
                "from Receipt where BusinessDayGuid='${bizday.replace("'", "''")}' and Type='SALES' and void=0 group by hour"
        val rawdata = queryWithResultList(kwery)
        return rawdata
    }

    /**
     * Returns whole Receipt rows for the day's cashier logins and logouts, including logins linked
     * to the day later by openBusinessDay.
     */
    override fun timesheets (bizday: String):ArrayList<Map<String, Any?>> {
        val kwery = "SELECT * FROM Receipt WHERE BusinessDayGuid = '${bizday.replace("'", "''")}' and Type IN ('CASHIER_LOGIN', 'CASHIER_LOGOUT')"
        val rawdata = queryWithResultList(kwery)
        return rawdata
    }


    /**
     * Closes the helper so the database file is no longer held open, then copies it byte for byte
     * to a fixed file name in the external storage root and returns that path. The next
     * writableDatabase or readableDatabase access reopens the database.
     */
    override fun backup(): String {
        Timber.i("PosDatabase::backup(), closing database")
        this.close()
        val dbfile = this.context.getDatabasePath(databaseName)
        val instream = FileInputStream(dbfile)
        val outfile = Environment.getExternalStorageDirectory().toString() + "/mando_backup.db"

        try {
            val outstream = FileOutputStream(outfile)
            try {
                val buffer = ByteArray(1024)
                var length: Int
                // also() assigns the read count before the comparison; read returns -1 at the end
                // of the file, which ends the loop.
                while (instream.read(buffer).also { length = it } > 0)
                {
                    outstream.write(buffer, 0, length)
                }
                outstream.flush()
            } finally {
                outstream.close()
            }
        } finally {
            instream.close()
        }
        return outfile
    }

    /**
     * Returns the JSON of the newest PRICING row by Time, or an empty string when there is none.
     */
    override fun getParameters():String {
        var result = ""
        val list = queryWithResultList("select * from parameters where type='PRICING' order by time desc limit 1")
        if (list.size == 0) {
            Timber.i("** database is empty")
        } else {
            Timber.i("** Found settings from database")
            result = list[0]["Json"] as String
        }
        return result
    }

    /**
     * Returns the first column of the first row as an Int, binding params to the ? placeholders in
     * order. A query that returns no row, names a missing table or fails in any other way is
     * logged and gives 0.
     */
    override fun getCount(query: String, vararg params: String): Int {
        var result = 0
        try {
            val c = readableDatabase.rawQuery(query, params)
            c.moveToNext()
            result = c.getInt(0)
            c.close()
        } catch(ex:Exception) {
            Timber.e(ex, "getCount: %s", query)
        }
        return result
    }


    /**
     * Each getCount catches its own errors, so a failing query shows up as 0 under its key rather
     * than leaving the key out.
     */
    override fun getStatus(): HashMap<String,Any> {
        val result = HashMap<String,Any>()
        try {
            result["receipt_count"] = getCount("SELECT count(*) FROM Receipt")
            result["businessday_count"] = getCount("SELECT count(*) FROM BusinessDay")
            result["parameters_count"] = getCount("SELECT count(*) FROM Parameters")
            result["receipt_value"] = getCount("SELECT Value FROM Counter where Name='receipt'")
            result["notification_count"] = getCount("SELECT count(*) FROM Notification")
            result["tables_count"] = getCount("SELECT count(*) FROM Tables")
            result["receiptstore_count"] = getCount("SELECT count(*) FROM ReceiptStore")
        } catch(ex:Exception) {
            Timber.e(ex,"getStatus failed");
        }
        return result
    }

    /**
     * Counts the non-void SALES receipts of one business day; the guid is passed as a bind
     * argument.
     */
    override fun getDailyCustomers(guid: String):Int {
        var result = 0
        try {
            val c = readableDatabase.rawQuery(
                "SELECT COUNT(*) value FROM Receipt where BusinessDayGuid=? and Type='SALES' and Void=0",
                arrayOf(guid)
            )
            c.moveToNext()
            result = c.getInt(0)
            c.close()
        } catch(ex:Exception) {
            Timber.e(ex,"customer count failed")
        }
        return result
    }

    /**
     * Deletes every stored customer; closeBusinessDay does the same when a day closes.
     */
    override fun removeCustomers() {
        val db = this.writableDatabase
        db?.execSQL("DELETE FROM Customer")
    }

    /**
     * The Number column is declared varchar, so SQLite stores the Int as text, for example 42 as
     * "42". searchCustomers reads it back as a String and parses it. Name is stored as "" and Sync
     * is left NULL.
     */
    override fun addCustomer(id:String, customer_num:Int, active:Boolean, data:String?) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put("Guid", id)
            put("Number", customer_num)
            put("Name", "")
            put("Json", data)
        }
        db.insert("Customer", null, values)
    }

    override fun searchCustomers(filter:String): List<DbCustomer> {
        // the filter is not applied; all stored customers are returned
        val list = queryWithResultList("SELECT * FROM Customer")
        val result = mutableListOf<DbCustomer>()
        for(item in list) {
            // Number is cast to String and parsed, so "42" becomes 42L. A NULL Number throws.
            result.add(DbCustomer(
                item["Id"] as Long?,
                item["Guid"] as String?,
                item["Sync"] as Boolean?,
                (item["Number"] as String).toLong(),
                item["Name"] as String?,
                item["Json"] as String?
            ))
        }
        return result
    }

    /**
     * Adds a new Orders row on every call; null order numbers, receipt numbers or JSON are stored
     * as NULL.
     */
    @Throws(RetryableDialogException::class)
    override fun SaveOrder(ordernumber:Long?,receiptNumber:Long?,created:String,json:String?) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put("OrderNum", ordernumber)
            put("ReceiptNum", receiptNumber)
            put("Timestamp", DateToInt(created))
            put("Data", json)
        }
        db?.insert("Orders", null, values)
    }

    /**
     * Deletes the rows for this order number and then resets the ORDERS counter to 1, whatever
     * other orders remain in the table.
     */
    @Throws(RetryableDialogException::class)
    override fun clearOrder(num:Long) {
        val db = this.writableDatabase
        db.delete("Orders", "[OrderNum] = ?", arrayOf(num.toString()) )
        db.execSQL("UPDATE Counter SET Value = 1 WHERE Name = ?", arrayOf("ORDERS"))
    }

    /**
     * Passing null for the where clause deletes every row; the ORDERS counter is left as it is.
     */
    override fun clearAllOrders() {
        val db = this.writableDatabase
        db.delete("Orders", null,null)
    }

    /**
     * Keeps one report per POS and business day; the new row replaces any earlier one for the same
     * pair.
     */
    override fun SavePosReport(posguid:String, bizday:String, date:String, state:String?, time:Long?, json:String?) {
        val db = this.writableDatabase
        // delete any previous report that might be there
        db.delete("PosReports", "PosGuid = ? and BusinessDayGuid = ?", arrayOf(posguid, bizday))
        val values = ContentValues().apply {
            put("PosGuid", posguid)
            put("BusinessDayGuid", bizday)
            put("Date", date)
            put("State", state)
            put("Time", time)
            put("Data", json)
        }
        db.insert("PosReports", null, values)
    }

    /**
     * Matches the Date column by exact string equality, after doubling single quotes in the date.
     */
    override fun GetPosReports(date:String):List<DbPosReport> {
        val result = ArrayList<DbPosReport>()
        val list = queryWithResultList("SELECT * FROM PosReports WHERE Date = '${date.replace("'", "''")}'")
        for(item in list) {
            result.add(
                DbPosReport(
                    guid = item["PosGuid"] as String?,
                    businessdayGuid = item["BusinessdayGuid"] as String?,
                    date = item["Date"] as String?,
                    state = item["State"] as String?,
                    time = item["Time"] as Long?,
                    data = item["Data"] as String?
            ))
        }
        return result
    }
    /**
     * Closes the helper, then passes the backup file, the database directory and the name pattern
     * to Zip.unzip. The extracted file is moved over the current database file, which the next
     * database access opens.
     */
    override fun restore(backupFile:File) {
        this.close()
        val dbfile = this.context.getDatabasePath(databaseName)
        val dbdir = dbfile?.parentFile
        Zip.unzip(backupFile, dbdir!!, Regex("mando_backup.db"))
        moveFile(File(dbdir,"mando_backup.db"), File(dbdir,databaseName))
    }
    override fun clearNotifications() {
        val db = this.writableDatabase
        db.execSQL("DELETE FROM Notification")
    }

    /**
     * Times arrive as ISO strings and are stored as millis. The lower-case keys "type" and "time"
     * still match the Type and Time columns, because SQLite column names ignore case.
     */
    override fun addNotification(guid:String, type:String,time:String,expires:String,html:String) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put("Guid", guid)
            put("type", type)
            put("time", DateToInt(time))
            put("Expires", DateToInt(expires))
            put("Html", html)
        }
        db.insert("Notification", null, values)
    }

    /**
     * Deletes any existing rows for this ImageId first, so each id keeps a single file. The whole
     * stream is read into memory with readBytes, and the stream is not closed here.
     */
    override fun putFile(guid:String, type:String, mime:String, chksum:String?, content:InputStream) {
        val db = this.writableDatabase
        val remove = "DELETE FROM Files WHERE ImageId = ?"
        db.execSQL(remove, arrayOf(guid) )

        val values = ContentValues().apply {
            put("ImageId", guid)
            put("Type", type)
            put("Mime", mime)
            put("CheckSum", chksum)
            put("Content", content.readBytes())
        }
        db.insert("Files", null, values)
    }

    /**
     * Returns the metadata of the first file with this ImageId, or null if there is none; the blob
     * is not loaded.
     */
    override fun getFileMetadata(guid:String):DbFile? {
        val db = this.readableDatabase
        val metadata = "select ImageId,Type,Mime,CheckSum from Files where ImageId = ?"
        val c = db.rawQuery(metadata, arrayOf(guid))
        var result:DbFile? = null
        c?.let {
            if(it.moveToFirst()) {
                result = DbFile(
                    it.getString(0),
                    it.getString(1),
                    it.getString(2),
                    it.getString(3)
                )
            }
            it.close()
        }
        return result
    }

    /**
     * Lists the metadata of every stored file without reading any content.
     */
    override fun getFileList():List<DbFile> {
        val result = mutableListOf<DbFile>()
        val db = this.readableDatabase
        val sql = "select ImageId,Type,Mime,CheckSum from Files"
        val c = db.rawQuery(sql, arrayOf())
        c?.let {
            if (it.moveToFirst()) {
                do {
                    result.add(DbFile(
                        it.getString(0),
                        it.getString(1),
                        it.getString(2),
                        it.getString(3)
                    ))
                } while(it.moveToNext())
            }
            it.close()
        }
        return result
    }

    /**
     * Each value comes from getCount, so a failing query gives 0. refunds adds up negative product
     * amounts, so it is zero or below.
     */
    override fun getMiscStats(bizday:String):HashMap<String,Int> {
        // nosale / voids / refunds
        return hashMapOf(
            "nosale" to getCount("SELECT count(*) FROM Receipt where Type='NO_SALE' and BusinessDayGuid=?", bizday),
            "voids" to getCount("SELECT count(*) FROM Receipt where Void=1 and BusinessDayGuid=?", bizday),
            "refunds" to getCount("SELECT sum(Amount) FROM PluSales where BusinessDayGuid=? and Amount < 0", bizday))
    }

    /**
     * Returns the blob of the first matching row, or null if there is none; the cursor is closed
     * on both paths.
     */
    override fun getFileData(guid:String):ByteArray? {
        val db = this.readableDatabase
        val sql = "select Content from Files where ImageId = ?"
        val c = db.rawQuery(sql, arrayOf(guid))
        c?.let {
            if (it.moveToFirst()) {
                val result = it.getBlob(0)
                c.close()
                return result
            }
            c.close()
        }
        return null
    }
    
}
