/*
 * Declares the storage contract that the point-of-sale code works against. It covers orders, table
 * locks, receipts and their transmission state, and sales breakdowns by tax, department, product
 * and tender. It also covers customers, notifications, stored files, counters and business-day
 * records. Callers reach it through IState.database, which is a var, so the whole store can be
 * swapped at runtime. The @Throws(RetryableDialogException) marks declare that exception for Java
 * callers only; Kotlin callers are not forced to catch it, so code that wants to offer a retry
 * must catch it itself.
 */
package net.landevan.pos

import android.database.Cursor
import java.io.File
import java.io.InputStream
import java.math.BigDecimal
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
import net.landevan.pos.data.SimpleParkedReceipt
import net.landevan.pos.data.TransactionList
import net.landevan.pos.utils.RetryableDialogException

interface IPosDatabase {
    fun create()

    fun close()

    fun cleanup()

    fun clearData()

    /**
     * Returns a String that Actions.uploadDatabase treats as a file path, wrapping it in File
     * before uploading it.
     */
    fun backup(): String

    fun clearAllOrders()

    @Throws(RetryableDialogException::class)
    fun clearOrder(num: Long)

    fun restore(backupFile: File)

    fun orders(): ArrayList<DbOrder>

    fun orderNumber(): Int

    fun receiptNumber(): Int

    @Throws(RetryableDialogException::class)
    fun tableLock(table: String, name: String)

    @Throws(RetryableDialogException::class)
    fun tableUnlock(table: String)

    /**
     * orderNum is nullable, so a table can be stored without an order number, while the receipt
     * itself travels as a String.
     */
    @Throws(RetryableDialogException::class)
    fun storeTable(time: String, orderNum: Long?, table: String, cashier: String, state: String, locked: String, receiptData: String)

    @Throws(RetryableDialogException::class)
    fun closeTable(table: String)

    @Throws(RetryableDialogException::class)
    fun getTable(table: String): DbTable

    fun getFileList(): List<DbFile>

    /**
     * Login and Logout take the same parameters; here the timestamp is a Long, while most times
     * elsewhere in this interface are Strings.
     */
    fun Login(guid: String, fullname: String, groups: Int, timestamp: Long)

    fun Logout(guid: String, fullname: String, groups: Int, timestamp: Long)

    /**
     * Returns an Android Cursor, which the caller must close once it has read the rows.
     */
    fun rawQuery(query: String): Cursor

    fun countUntransmitted(): Long

    fun setTransmittedReceipt(receipt: Long)

    fun getNotifications(): ArrayList<PosNotification>

    fun SavePosReport(posGuid: String, posName: String, type: String, cashier: String, cashierId: Long?, data: String)

    /**
     * Both the order number and the receipt number may be null.
     */
    @Throws(RetryableDialogException::class)
    fun SaveOrder(ordernumber: Long?, receiptNumber: Long?, created: String, json: String)

    fun GetPosReports(posName: String): List<DbPosReport>


    /**
     * total is a Long and orderNum is an Int, whereas the department, product and tender sales
     * writers take BigDecimal amounts, so callers must convert to the type each method expects.
     */
    fun saveTransaction(timestamp: String, number: Long, type: String, cashier: String, receiptData: String, businessDay: String, voided: Boolean, total: Long, orderNum: Int)

    fun saveTaxSales(businessDay: String, time: String, receipt: Long, taxPercent: Long, amountWithoutTax: Long, amountTax: Long, amountWithTax: Long)

    fun getTransactionList(orderGuid: String): ArrayList<TransactionList>

    fun getTransaction(orderId: Long): DbReceipt?

    fun importParameters(json: String)

    fun getParameters(): String

    @Throws(RetryableDialogException::class)
    fun getAllTables(): ArrayList<DbTable>

    fun getCashiers(): ArrayList<String>

    fun getParkedReceipts(): ArrayList<SimpleParkedReceipt>

    fun transmitReceipts(): ArrayList<DbReceipt>

    fun getStatus(): HashMap<String, Any>

    fun addNotification(guid: String, type: String, time: String, expires: String, html: String)

    fun addCustomer(guid: String, customerNumber: Int, active: Boolean, customerJson: String)

    fun searchCustomers(query: String): List<DbCustomer>

    fun getBusinessDay(): IBusinessDay?

    fun vacuum()

    fun removeCustomers()
    fun notifications(): ArrayList<INotification>
    fun clearNotifications()
    fun getCount(query: String, vararg args: String) : Int
    fun saveDptSales(businessDay: String, qty: BigDecimal, amount: BigDecimal, dptGuid: String, dptName: String, time: String, receipt: Long)
    /**
     * Builds a DbReceipt from a map of named values in which any value may be null.
     */
    fun toDbReceipt(r: Map<String,Any?>): DbReceipt
    /**
     * The per-cashier statistics below all take the cashier as a String and return either a count
     * or lists of maps keyed by name.
     */
    fun getDailyCustomers(cashier: String): Int
    fun getMiscStats(cashier: String): HashMap<String, Int>
    fun getDptSalesByDay(cashier: String): ArrayList<Map<String,Any>>
    fun hourlyDptSales(cashier: String): ArrayList<Map<String,Any>>
    fun hourlyTotalSales(cashier: String): ArrayList<Map<String,Any>>
    fun getTaxSalesByDay(cashier: String): ArrayList<Map<String,Any>>
    fun getTenderSalesByDay(cashier: String): ArrayList<Map<String,Any>>
    fun timesheets(cashier: String): ArrayList<Map<String,Any>>

    fun queryWithResultList(query: String): ArrayList<Map<String,Any>>

    /**
     * The nullable results of getFileData, getFileMetadata and getReceiptFromStore let callers
     * tell a missing entry apart from an empty one.
     */
    fun getFileData(guid: String): ByteArray?
    fun getFileMetadata(guid: String): DbFile?
    fun putFile(guid: String, type: String, mime: String, check_sum: String?, imagedata: InputStream)

    fun storeReceipt(time: String, number: Long, orderNumber: Long?, cashier: String, receiptData: String)

    fun getReceiptFromStore(num: Long): DbReceiptStore?

    fun storedReceiptCount(): Long

    /**
     * Both the business day and the json payload may be passed as null when opening or closing a
     * day.
     */
    fun openBusinessDay(dateTime: String, businessDay: String?, json: String?)
    fun closeBusinessDay(created: String, businessDay: String?, json: String?)
    fun savePluSales(businessDay: String, qty: BigDecimal, amount: BigDecimal, pluGuid: String, pluName: String, time: String, receipt: Long)
    fun saveTenderSales(businessDay: String, type: String, amount: BigDecimal, overPay: BigDecimal, tenderGuid: String, tenderName: String, time: String, receipt: Long)
    fun getPluSalesByDay(cashier: String): ArrayList<Map<String,Any>>

    /**
     * Returns the counter's new Int value and is declared to throw RetryableDialogException.
     */
    @Throws(RetryableDialogException::class)
    fun IncrementCounter(counter: String): Int
    /**
     * Nightly.configure calls this with the server's max_receipt_number whenever the pricing
     * response includes one.
     */
    fun checkCounter(receiptNumber: Int)


}
