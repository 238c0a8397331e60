package net.landevan.pos.common.interfaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.database.Cursor;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;

import net.landevan.pos.common.data.DbCustomer;
import net.landevan.pos.common.data.DbFile;
import net.landevan.pos.common.data.DbOrder;
import net.landevan.pos.common.data.DbPosReport;
import net.landevan.pos.common.data.DbReceipt;
import net.landevan.pos.common.data.DbReceiptStore;
import net.landevan.pos.common.data.DbTable;
import net.landevan.pos.common.data.IBusinessDay;
import net.landevan.pos.common.data.INotification;
import net.landevan.pos.common.data.PosNotification;
import net.landevan.pos.common.data.SimpleParkedReceipt;
import net.landevan.pos.common.data.TransactionList;
import net.landevan.pos.common.utils.RetryableDialogException;

/**
 * Only the counter, order-saving and table methods declare RetryableDialogException, so Java
 * callers must handle it there.
 */
public interface IPosDatabase {
    void checkCounter(int counter);
    int IncrementCounter(String counter) throws RetryableDialogException;
    int orderNumber();
    int receiptNumber();
    DbReceipt toDbReceipt(Map<String, Object> r);
    void create();
    /**
     * The extra args are nullable Strings passed along with the SQL; none are required.
     */
    int getCount(String sql, String... args);
    IBusinessDay getBusinessDay();
    void clearOrder(long ordernumber) throws RetryableDialogException;
    ArrayList<DbOrder> orders();
    void clearAllOrders();
    void SaveOrder(Long ordernumber, Long receiptNumber, String created, String json) throws RetryableDialogException;
    DbReceipt getTransaction(long number);
    void saveTransaction(String time, long number, String resp, String cashier, String data, String balance, boolean done, long ordernumber, int receiptnumber);
    void setTransmittedReceipt(long number);
    ArrayList<DbReceipt> transmitReceipts();
    long countUntransmitted();
    void storeReceipt(String created, long receiptnumber, Long ordernumber, String cashier, String data);
    DbReceiptStore getReceiptFromStore(long receiptnumber);
    long storedReceiptCount();
    ArrayList<TransactionList> getTransactionList(String date);
    List<DbFile> getFileList();
    DbFile getFileMetadata(String guid);
    void putFile(String guid, String type, String chksum, String timestamp, InputStream data);
    byte[] getFileData(String guid);
    DbTable getTable(String table, String state) throws RetryableDialogException;
    DbTable closeTable(String table) throws RetryableDialogException;
    ArrayList<DbTable> getAllTables() throws RetryableDialogException;
    void tableLock(String table, String cashier) throws RetryableDialogException;
    void tableUnlock(String table) throws RetryableDialogException;
    void storeTable(String created, Long ordernumber, String table, String cashier, String receipt, String state, String data) throws RetryableDialogException;
    HashMap<String, Object> getStatus();
    void openBusinessDay(String created, String businessday, String cashregister);
    void closeBusinessDay(String closed, String businessday, String cashregister);
    HashMap<String, Integer> getMiscStats(String businessday);
    void saveDptSales(String businessday, BigDecimal qty, BigDecimal amount, String dptGuid, String name, String time, long receiptnumber);
    ArrayList<Map<String, Object>> getDptSalesByDay(String businessday);
    void savePluSales(String businessday, BigDecimal qty, BigDecimal amount, String pluGuid, String name, String time, long receiptnumber);
    ArrayList<Map<String, Object>> getPluSalesByDay(String businessday);
    void saveTaxSales(String businessday, String time, long receiptnumber, BigDecimal tax, long wt, long taxAmount, long total);
    ArrayList<Map<String, Object>> getTaxSalesByDay(String businessday);
    void saveTenderSales(String businessday, String type, BigDecimal payAmount, BigDecimal overPay, String tender, String name, String time, long receiptnumber);
    ArrayList<Map<String, Object>> getTenderSalesByDay(String businessday);
    void importParameters(byte[] sqlData);
    /**
     * The returned Android Cursor must be closed by the caller to release its resources.
     */
    Cursor rawQuery(String query);
    byte[] queryToByteArray(String query);
    ArrayList<Map<String, Object>> queryWithResultList(String query);
    ArrayList<INotification> notifications();
    void clearNotifications();
    void addNotification(String guid, String created, String notificatinoType, String message, String cashier);
    /**
     * Same name as notifications(), but this property holds PosNotification items while the
     * function returns INotification items.
     */
    ArrayList<PosNotification> getNotifications();
    ArrayList<String> getCashiers();
    ArrayList<SimpleParkedReceipt> getParkedReceipts();
    ArrayList<Map<String, Object>> timesheets(String params);
    void SavePosReport(String posGuid, String businessDay, String date, String type, Long reportnumber, String reportdata);
    List<DbPosReport> GetPosReports(String params);
    ArrayList<Map<String, Object>> hourlyTotalSales(String startEnd);
    ArrayList<Map<String, Object>> hourlyDptSales(String startEnd);
    void removeCustomers();
    void addCustomer(String id, int customerNum, boolean active, String data);
    List<DbCustomer> searchCustomers(String query);
    int getDailyCustomers(String queryDate);
    void cleanup();
    void vacuum();
    void clearData();
    String backup();
    void restore(File backupfile);
    void close();
    void Login(String cashier, String logintime, int drawerOpen, long starttimes);
    void Logout(String cashier, String logintime, int drawerOpen, long closetimes);
}

