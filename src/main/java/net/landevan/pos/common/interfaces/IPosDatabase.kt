package net.landevan.pos.common.interfaces

import android.database.Cursor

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
import net.landevan.pos.common.utils.RetryableDialogException

/**
 * Only the counter, order-saving and table methods declare RetryableDialogException, so Java
 * callers must handle it there.
 */
interface IPosDatabase {
    fun checkCounter(counter: Int)
    @Throws(RetryableDialogException::class)
    fun IncrementCounter(counter: String): Int
    fun orderNumber(): Int
    fun receiptNumber(): Int
    fun toDbReceipt(r: Map<String, Any?>): DbReceipt
    fun create()
    /**
     * The extra args are nullable Strings passed along with the SQL; none are required.
     */
    fun getCount(sql: String, vararg args: String?): Int
    val businessDay: IBusinessDay?
    @Throws(RetryableDialogException::class)
    fun clearOrder(ordernumber: Long)
    fun orders(): ArrayList<DbOrder?>?
    fun clearAllOrders()
    @Throws(RetryableDialogException::class)
    fun SaveOrder(ordernumber: Long?, receiptNumber: Long?, created: String?, json: String?)
    fun getTransaction(number: Long): DbReceipt?
    fun saveTransaction(time: String?, number: Long, resp: String?, cashier: String?, data: String?, balance: String?, done: Boolean, ordernumber: Long, receiptnumber: Int)
    fun setTransmittedReceipt(number: Long)
    fun transmitReceipts(): ArrayList<DbReceipt?>?
    fun countUntransmitted(): Long
    fun storeReceipt(created: String?, receiptnumber: Long, ordernumber: Long?, cashier: String?, data: String?)
    fun getReceiptFromStore(receiptnumber: Long): DbReceiptStore?
    fun storedReceiptCount(): Long
    fun getTransactionList(date: String?): ArrayList<TransactionList?>?
    fun getFileList(): List<DbFile?>?
    fun getFileMetadata(guid: String?): DbFile?
    fun putFile(guid: String?, type: String?, chksum: String?, timestamp: String?, data: InputStream?)
    fun getFileData(guid: String?): ByteArray?
    @Throws(RetryableDialogException::class)
    fun getTable(table: String?, state: String?): DbTable?
    @Throws(RetryableDialogException::class)
    fun closeTable(table: String?): DbTable?
    @Throws(RetryableDialogException::class)
    fun getAllTables(): ArrayList<DbTable?>?
    @Throws(RetryableDialogException::class)
    fun tableLock(table: String?, cashier: String?)
    @Throws(RetryableDialogException::class)
    fun tableUnlock(table: String?)
    @Throws(RetryableDialogException::class)
    fun storeTable(created: String?, ordernumber: Long?, table: String?, cashier: String?, receipt: String?, state: String?, data: String?)
    val status: HashMap<String, Any?>?
    fun openBusinessDay(created: String?, businessday: String?, cashregister: String?)
    fun closeBusinessDay(closed: String?, businessday: String?, cashregister: String?)
    fun getMiscStats(businessday: String?): HashMap<String?, Int?>?
    fun saveDptSales(businessday: String?, qty: BigDecimal?, amount: BigDecimal?, dptGuid: String?, name: String?, time: String?, receiptnumber: Long)
    fun getDptSalesByDay(businessday: String?): ArrayList<Map<String?, Any?>?>?
    fun savePluSales(businessday: String?, qty: BigDecimal?, amount: BigDecimal?, pluGuid: String?, name: String?, time: String?, receiptnumber: Long)
    fun getPluSalesByDay(businessday: String?): ArrayList<Map<String?, Any?>?>?
    fun saveTaxSales(businessday: String?, time: String?, receiptnumber: Long, tax: BigDecimal?, wt: Long, taxAmount: Long, total: Long)
    fun getTaxSalesByDay(businessday: String?): ArrayList<Map<String?, Any?>?>?
    fun saveTenderSales(businessday: String?, type: String?, payAmount: BigDecimal?, overPay: BigDecimal?, tender: String?, name: String?, time: String?, receiptnumber: Long)
    fun getTenderSalesByDay(businessday: String?): ArrayList<Map<String?, Any?>?>?
    fun importParameters(sqlData: ByteArray?)
    /**
     * The returned Android Cursor must be closed by the caller to release its resources.
     */
    fun rawQuery(query: String?): Cursor?
    fun queryToByteArray(query: String?): ByteArray?
    fun queryWithResultList(query: String?): ArrayList<Map<String, Any?>?>?
    fun notifications(): ArrayList<INotification?>?
    fun clearNotifications()
    fun addNotification(guid: String?, created: String?, notificatinoType: String?, message: String?, cashier: String?)
    /**
     * Same name as notifications(), but this property holds PosNotification items while the
     * function returns INotification items.
     */
    val notifications: ArrayList<PosNotification?>?
    val cashiers: ArrayList<String?>?
    val parkedReceipts: ArrayList<SimpleParkedReceipt?>?
    fun timesheets(params: String?): ArrayList<Map<String, Any?>?>?
    fun SavePosReport(posGuid: String, businessDay: String, date: String, type: String, reportnumber: Long?, reportdata: String)
    fun GetPosReports(params: String?): List<DbPosReport?>?
    fun hourlyTotalSales(startEnd: String?): ArrayList<Map<String?, Any?>?>?
    fun hourlyDptSales(startEnd: String?): ArrayList<Map<String?, Any?>?>?
    fun removeCustomers()
    fun addCustomer(id: String?, customerNum: Int, active: Boolean, data: String?)
    fun searchCustomers(query: String?): List<DbCustomer?>?
    fun getDailyCustomers(queryDate: String?): Int
    fun cleanup()
    fun vacuum()
    fun clearData()
    fun backup(): String?
    fun restore(backupfile: File?)
    fun close()
    fun Login(cashier: String?, logintime: String?, drawerOpen: Int, starttimes: Long)
    fun Logout(cashier: String?, logintime: String?, drawerOpen: Int, closetimes: Long)
}
