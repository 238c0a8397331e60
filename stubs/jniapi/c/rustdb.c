/*
 * Stand-in for the POS database part of libjniapi.so, the native library behind
 * net.landevan.poslib.RustPosDatabase (outside code that can't be had). It stores in SQLite
 * (Debian's libsqlite3) with the schema of common/platform/PosDatabase.create, times as epoch
 * milliseconds, money in the cents RustPosDatabase sends, and answers in the JSON shapes
 * RustPosDatabase parses (DbReceipt, DbTable, DbOrder, IBusinessDay, ...: times as ISO strings).
 */
#include <jni.h>
#include <sqlite3.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct { sqlite3 *db; char *path; } pdb_t;

#define DB(h) (((pdb_t *)(intptr_t)(h))->db)
#define FN(name) Java_net_landevan_poslib_RustPosDatabase_##name
/* ISO-8601 text of a millisecond column, and milliseconds of an ISO-8601 text (now if unreadable) */
#define ISO(c) "strftime('%Y-%m-%dT%H:%M:%fZ'," c "/1000.0,'unixepoch')"
#define MS(p) "coalesce(cast(round((julianday(" p ")-2440587.5)*86400000) as integer),cast(round((julianday('now')-2440587.5)*86400000) as integer))"
#define RECEIPT_JSON "json_object('Id',Id,'Number',Number,'Type',Type,'BusinessDayGuid',BusinessDayGuid,'Time'," ISO("Time") \
    ",'Cashier',Cashier,'Json',Json,'Sync',json(CASE WHEN Sync=1 THEN 'true' ELSE 'false' END)," \
    "'Void',json(CASE WHEN Void=1 THEN 'true' ELSE 'false' END),'Total',Total,'OrderNum',OrderNum)"
#define TABLE_JSON "json_object('Id',Id,'Time'," ISO("Time") ",'Cashier',Cashier,'Order',[Order],'Locked',Locked,'Table',[Table],'State',State,'Json',Json)"

/* jstring arguments, freed together at the end of a call */
typedef struct { char *p[12]; int n; } args_t;

static const char *js(JNIEnv *env, jstring s, args_t *a) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *d = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return a->p[a->n++] = d;
}

static void done(args_t *a) {
    while (a->n) free(a->p[--a->n]);
}

static void throw_sql(JNIEnv *env, sqlite3 *db) {
    jclass c = (*env)->FindClass(env, "java/lang/RuntimeException");
    if (c && !(*env)->ExceptionCheck(env)) (*env)->ThrowNew(env, c, sqlite3_errmsg(db));
}

/* binds by types: s text (NULL = null), l int64, d double, b blob (pointer, int length) */
static sqlite3_stmt *prep(JNIEnv *env, sqlite3 *db, const char *sql, const char *types, va_list ap) {
    sqlite3_stmt *st;
    if (sqlite3_prepare_v2(db, sql, -1, &st, NULL) != SQLITE_OK) { throw_sql(env, db); return NULL; }
    for (int i = 1; types && *types; types++, i++) {
        switch (*types) {
            case 's': { const char *s = va_arg(ap, const char *);
                        if (s) sqlite3_bind_text(st, i, s, -1, SQLITE_TRANSIENT); else sqlite3_bind_null(st, i); break; }
            case 'l': sqlite3_bind_int64(st, i, va_arg(ap, long long)); break;
            case 'd': sqlite3_bind_double(st, i, va_arg(ap, double)); break;
            case 'b': { const void *b = va_arg(ap, const void *); int n = va_arg(ap, int);
                        if (b) sqlite3_bind_blob(st, i, b, n, SQLITE_TRANSIENT); else sqlite3_bind_null(st, i); break; }
        }
    }
    return st;
}

static int exec(JNIEnv *env, sqlite3 *db, const char *sql, const char *types, ...) {
    va_list ap;
    va_start(ap, types);
    sqlite3_stmt *st = prep(env, db, sql, types, ap);
    va_end(ap);
    if (!st) return -1;
    int rc;
    while ((rc = sqlite3_step(st)) == SQLITE_ROW) ;
    sqlite3_finalize(st);
    if (rc != SQLITE_DONE) { throw_sql(env, db); return -1; }
    return sqlite3_changes(db);
}

/* first column of the first row as a Java string; dflt when there is no row or it is NULL */
static jstring text(JNIEnv *env, sqlite3 *db, const char *dflt, const char *sql, const char *types, ...) {
    va_list ap;
    va_start(ap, types);
    sqlite3_stmt *st = prep(env, db, sql, types, ap);
    va_end(ap);
    if (!st) return NULL;
    jstring r = NULL;
    int rc = sqlite3_step(st);
    if (rc == SQLITE_ROW && sqlite3_column_type(st, 0) != SQLITE_NULL)
        r = (*env)->NewStringUTF(env, (const char *)sqlite3_column_text(st, 0));
    else if (rc == SQLITE_ROW || rc == SQLITE_DONE) r = dflt ? (*env)->NewStringUTF(env, dflt) : NULL;
    else throw_sql(env, db);
    sqlite3_finalize(st);
    return r;
}

static long long number(JNIEnv *env, sqlite3 *db, const char *sql, const char *types, ...) {
    va_list ap;
    va_start(ap, types);
    sqlite3_stmt *st = prep(env, db, sql, types, ap);
    va_end(ap);
    if (!st) return 0;
    long long v = sqlite3_step(st) == SQLITE_ROW ? sqlite3_column_int64(st, 0) : 0;
    sqlite3_finalize(st);
    return v;
}

static jbyteArray blob(JNIEnv *env, sqlite3 *db, const char *sql, const char *types, ...) {
    va_list ap;
    va_start(ap, types);
    sqlite3_stmt *st = prep(env, db, sql, types, ap);
    va_end(ap);
    if (!st) return NULL;
    int n = 0;
    const void *b = NULL;
    if (sqlite3_step(st) == SQLITE_ROW) { b = sqlite3_column_blob(st, 0); n = sqlite3_column_bytes(st, 0); }
    jbyteArray arr = (*env)->NewByteArray(env, n);
    if (n) (*env)->SetByteArrayRegion(env, arr, 0, n, b);
    sqlite3_finalize(st);
    return arr;
}

/* any query as a JSON array of {column: value}; BLOB columns are left out */
static void put(char **b, size_t *len, size_t *cap, const char *s, size_t n) {
    if (*len + n + 1 > *cap) { *cap = (*len + n + 1) * 2; *b = realloc(*b, *cap); }
    memcpy(*b + *len, s, n);
    *len += n;
    (*b)[*len] = 0;
}

static void put_str(char **b, size_t *len, size_t *cap, const char *s) {
    put(b, len, cap, "\"", 1);
    for (; *s; s++) {
        char e[8];
        unsigned char c = (unsigned char)*s;
        if (c == '"' || c == '\\') { e[0] = '\\'; e[1] = c; put(b, len, cap, e, 2); }
        else if (c < 0x20) put(b, len, cap, e, snprintf(e, sizeof e, "\\u%04x", c));
        else put(b, len, cap, s, 1);
    }
    put(b, len, cap, "\"", 1);
}

static jstring rows(JNIEnv *env, sqlite3 *db, const char *sql, const char *types, ...) {
    va_list ap;
    va_start(ap, types);
    sqlite3_stmt *st = prep(env, db, sql, types, ap);
    va_end(ap);
    if (!st) return NULL;
    size_t len = 0, cap = 256;
    char *b = malloc(cap), num[64];
    put(&b, &len, &cap, "[", 1);
    int rc, first = 1;
    while ((rc = sqlite3_step(st)) == SQLITE_ROW) {
        put(&b, &len, &cap, first ? "{" : ",{", first ? 1 : 2);
        first = 0;
        for (int i = 0, k = 0; i < sqlite3_column_count(st); i++) {
            int t = sqlite3_column_type(st, i);
            if (t == SQLITE_BLOB) continue;
            if (k++) put(&b, &len, &cap, ",", 1);
            put_str(&b, &len, &cap, sqlite3_column_name(st, i));
            put(&b, &len, &cap, ":", 1);
            if (t == SQLITE_NULL) put(&b, &len, &cap, "null", 4);
            else if (t == SQLITE_INTEGER) put(&b, &len, &cap, num, snprintf(num, sizeof num, "%lld", sqlite3_column_int64(st, i)));
            else if (t == SQLITE_FLOAT) put(&b, &len, &cap, num, snprintf(num, sizeof num, "%.17g", sqlite3_column_double(st, i)));
            else put_str(&b, &len, &cap, (const char *)sqlite3_column_text(st, i));
        }
        put(&b, &len, &cap, "}", 1);
    }
    put(&b, &len, &cap, "]", 1);
    sqlite3_finalize(st);
    jstring r = NULL;
    if (rc == SQLITE_DONE) r = (*env)->NewStringUTF(env, b); else throw_sql(env, db);
    free(b);
    return r;
}

JNIEXPORT jlong JNICALL FN(ICreate)(JNIEnv *env, jobject o, jstring path) {
    (void)o;
    args_t a = {0};
    sqlite3 *db;
    if (sqlite3_open_v2(js(env, path, &a), &db, SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE | SQLITE_OPEN_FULLMUTEX, NULL) != SQLITE_OK) {
        sqlite3_close(db);
        done(&a);
        return 0;
    }
    sqlite3_busy_timeout(db, 5000);
    pdb_t *p = calloc(1, sizeof(pdb_t));
    p->db = db;
    p->path = strdup(a.p[0]);
    done(&a);
    return (jlong)(intptr_t)p;
}

JNIEXPORT void JNICALL FN(IDestroy)(JNIEnv *env, jobject o, jlong h) {
    (void)env; (void)o;
    pdb_t *p = (pdb_t *)(intptr_t)h;
    sqlite3_close_v2(p->db);
    free(p->path);
    free(p);
}

JNIEXPORT void JNICALL FN(ICreateStructure)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    static const char *ddl =
        "CREATE TABLE IF NOT EXISTS 'Receipt'( 'Id' integer primary key autoincrement not null , 'Number' integer , 'Type' varchar , 'BusinessDayGuid' varchar , 'Time' bigint , 'Cashier' varchar , 'Json' varchar , 'Sync' integer , 'Void' integer , 'Total' integer , 'OrderNum' integer);"
        "CREATE TABLE IF NOT EXISTS 'ReceiptStore'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'Clerk' varchar , 'Number' integer , 'OrderNumber' integer , 'Json' varchar );"
        "CREATE TABLE IF NOT EXISTS 'Parameters'( 'Id' integer primary key autoincrement not null , 'Type' varchar , 'Time' bigint , 'Expires' bigint , 'Json' varchar );"
        "CREATE TABLE IF NOT EXISTS 'CashierLogging'( 'Id' integer primary key autoincrement not null , 'Guid' varchar , 'Num' integer , 'Name' varchar , 'Login' bigint , 'Logout' bigint );"
        "CREATE TABLE IF NOT EXISTS 'Notification'( 'Id' integer primary key autoincrement not null , 'Guid' varchar , 'Type' varchar , 'Time' bigint , 'Expires' bigint , 'Html' varchar );"
        "CREATE TABLE IF NOT EXISTS 'BusinessDay'( 'Id' integer primary key autoincrement not null , 'Guid' varchar , 'OpenTime' bigint , 'CloseTime' bigint , 'Json' varchar );"
        "CREATE TABLE IF NOT EXISTS 'TenderSales'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'BusinessDayGuid' varchar , 'ReceiptNumber' integer , 'Type' varchar , 'TenderGuid' varchar , 'TenderName' varchar , 'Amount' integer , 'OverPay' integer );"
        "CREATE TABLE IF NOT EXISTS 'DptSales'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'BusinessDayGuid' varchar , 'ReceiptNumber' integer , 'DptGuid' varchar , 'DptName' varchar , 'Qty' float , 'Amount' integer );"
        "CREATE TABLE IF NOT EXISTS 'PluSales'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'BusinessDayGuid' varchar , 'ReceiptNumber' integer , 'PluGuid' varchar , 'PluName' varchar , 'Qty' float , 'Amount' integer );"
        "CREATE TABLE IF NOT EXISTS 'TaxSales'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'BusinessDayGuid' varchar , 'ReceiptNumber' integer , 'TaxPercent' integer , 'AmountWithoutTax' integer , 'AmountTax' integer , 'AmountWithTax' integer );"
        "CREATE TABLE IF NOT EXISTS 'Customer'( 'Id' integer primary key autoincrement not null , 'Guid' varchar , 'Sync' integer , 'Number' varchar , 'Name' varchar , 'Json' varchar );"
        "CREATE TABLE IF NOT EXISTS 'Tables'( 'Id' integer primary key autoincrement not null , 'Time' bigint , 'Cashier' varchar , 'Order' integer , 'Locked' varchar , 'Table' varchar , 'State' varchar , 'Json' varchar );"
        "CREATE TABLE IF NOT EXISTS 'Orders'( 'Id' integer primary key autoincrement not null , 'OrderNum' bigint , 'ReceiptNum' bigint , 'Timestamp' bigint , 'Data' varchar );"
        "CREATE TABLE IF NOT EXISTS 'TableSales'( 'Id' integer primary key autoincrement not null , 'StartTime' bigint , 'EndTime' bigint , 'Cashier' varchar, 'Receipt' varchar ,'Total' bigint, 'Guests' bigint, 'Data' varchar );"
        "CREATE TABLE IF NOT EXISTS 'Counter'( 'Name' varchar primary key not null , 'Format' varchar , 'Value' integer );"
        "CREATE TABLE IF NOT EXISTS 'Queue'( 'Id' integer primary key autoincrement not null , 'Timestamp' bigint , 'Type' varchar , 'Data' varchar );"
        "CREATE TABLE IF NOT EXISTS 'PosReports'( 'Id' integer primary key autoincrement not null , 'PosGuid' varchar , 'BusinessdayGuid' varchar , 'Date' varchar, 'State' varchar, 'Time' bigint , 'Data' varchar );"
        "CREATE TABLE IF NOT EXISTS 'Files'( 'Id' integer primary key autoincrement not null , 'ImageId' varchar , 'Type' varchar , 'Mime' varchar, 'CheckSum' varchar, 'Content' blob );"
        "CREATE UNIQUE INDEX IF NOT EXISTS 'Counter_Name' on 'Counter'('Name');"
        "CREATE INDEX IF NOT EXISTS dptsales_businessday on dptsales(businessdayguid);"
        "CREATE INDEX IF NOT EXISTS plusales_businessday on plusales (businessdayguid);"
        "CREATE INDEX IF NOT EXISTS taxsales_businessday on taxsales (businessdayguid);"
        "CREATE INDEX IF NOT EXISTS tendersales_businessday on tendersales (businessdayguid);"
        "CREATE INDEX IF NOT EXISTS receipt_businessday on Receipt (businessdayguid);"
        "CREATE INDEX IF NOT EXISTS receipt_sync ON Receipt (Sync);"
        "CREATE INDEX IF NOT EXISTS receipt_number ON Receipt (Number);"
        "CREATE INDEX IF NOT EXISTS receipt_type ON Receipt (Type);"
        "CREATE INDEX IF NOT EXISTS businessday_closetime on BusinessDay(CloseTime);"
        "CREATE INDEX IF NOT EXISTS cashierlogging_logout on CashierLogging(Logout);"
        "INSERT OR IGNORE INTO Counter (Name,Format,Value) VALUES ('receipt','######', 1);"
        "INSERT OR IGNORE INTO Counter (Name,Format,Value) VALUES ('ORDERS','######', 1);";
    if (sqlite3_exec(DB(h), ddl, NULL, NULL, NULL) != SQLITE_OK) throw_sql(env, DB(h));
}

JNIEXPORT jstring JNICALL FN(IQueryWithResultList)(JNIEnv *env, jobject o, jlong h, jstring sql) {
    (void)o;
    args_t a = {0};
    jstring r = rows(env, DB(h), js(env, sql, &a), "");
    done(&a);
    return r;
}

JNIEXPORT jbyteArray JNICALL FN(IQueryToByteArray)(JNIEnv *env, jobject o, jlong h, jstring sql) {
    (void)o;
    args_t a = {0};
    jbyteArray r = blob(env, DB(h), js(env, sql, &a), "");
    done(&a);
    return r;
}

JNIEXPORT void JNICALL FN(IClearData)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    if (sqlite3_exec(DB(h), "DELETE FROM Receipt;DELETE FROM BusinessDay;DELETE FROM ReceiptStore;DELETE FROM Parameters;"
            "DELETE FROM Notification;DELETE FROM CashierLogging;DELETE FROM TenderSales;DELETE FROM DptSales;"
            "DELETE FROM PluSales;DELETE FROM Customer;DELETE FROM Tables;DELETE FROM Orders;DELETE FROM TableSales;"
            "DELETE FROM Counter;DELETE FROM Files;", NULL, NULL, NULL) != SQLITE_OK) throw_sql(env, DB(h));
}

/* drops what belongs to business days closed more than 90 days ago */
JNIEXPORT void JNICALL FN(ICleanup)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    static const char *t[] = {"TenderSales", "TaxSales", "Receipt", "PluSales", "DptSales"};
#define CUTOFF "cast(round((julianday('now','-90 days')-2440587.5)*86400000) as integer)"
    char sql[256];
    for (int i = 0; i < 5; i++) {
        snprintf(sql, sizeof sql, "DELETE FROM %s WHERE BusinessDayGuid IN (SELECT Guid FROM BusinessDay WHERE CloseTime < " CUTOFF ")", t[i]);
        exec(env, DB(h), sql, "");
    }
    exec(env, DB(h), "DELETE FROM CashierLogging WHERE Logout < " CUTOFF, "");
    exec(env, DB(h), "DELETE FROM BusinessDay WHERE CloseTime < " CUTOFF, "");
}

JNIEXPORT void JNICALL FN(IVacuum)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    exec(env, DB(h), "VACUUM", "");
}

JNIEXPORT jstring JNICALL FN(IGetCashiers)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    return text(env, DB(h), "[]", "SELECT json_group_array(Guid) FROM CashierLogging WHERE Logout IS NULL", "");
}

JNIEXPORT jint JNICALL FN(IReceiptNumber)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    return (jint)number(env, DB(h), "SELECT Value FROM Counter WHERE Name='receipt'", "");
}

JNIEXPORT jint JNICALL FN(IOrderNumber)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    return (jint)number(env, DB(h), "SELECT Value FROM Counter WHERE Name='ORDERS'", "");
}

JNIEXPORT jstring JNICALL FN(IGetOrders)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    return text(env, DB(h), "[]", "SELECT json_group_array(json_object('Id',Id,'OrderNum',OrderNum,'ReceiptNum',ReceiptNum,"
                "'Timestamp'," ISO("Timestamp") ",'Data',Data)) FROM (SELECT * FROM Orders ORDER BY Id)", "");
}

JNIEXPORT jstring JNICALL FN(IGetBusinessDay)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    return text(env, DB(h), "null", "SELECT json_object('Id',Id,'Guid',Guid,'OpenTime',OpenTime,'CloseTime',CloseTime,'Json',Json) "
                "FROM BusinessDay WHERE CloseTime IS NULL LIMIT 1", "");
}

JNIEXPORT void JNICALL FN(ILogin)(JNIEnv *env, jobject o, jlong h, jstring guid, jstring name, jint num, jlong ts) {
    (void)o;
    args_t a = {0};
    exec(env, DB(h), "INSERT INTO CashierLogging (Guid,Login,Name,Num) VALUES (?,?,?,?)", "slsl",
         js(env, guid, &a), (long long)ts, js(env, name, &a), (long long)num);
    done(&a);
}

JNIEXPORT void JNICALL FN(ILogout)(JNIEnv *env, jobject o, jlong h, jstring guid, jstring name, jint num, jlong ts) {
    (void)o; (void)name; (void)num;
    args_t a = {0};
    exec(env, DB(h), "UPDATE CashierLogging SET Logout = ? WHERE Guid = ? AND Logout IS NULL", "ls", (long long)ts, js(env, guid, &a));
    done(&a);
}

/* a counter not there yet starts at 1 */
JNIEXPORT jint JNICALL FN(IIncrementCounter)(JNIEnv *env, jobject o, jlong h, jstring name) {
    (void)o;
    args_t a = {0};
    jint v = (jint)number(env, DB(h), "INSERT INTO Counter (Name,Format,Value) VALUES (?,'######',1) "
                          "ON CONFLICT(Name) DO UPDATE SET Value = Value + 1 RETURNING Value", "s", js(env, name, &a));
    done(&a);
    return v;
}

JNIEXPORT void JNICALL FN(ICheckCounter)(JNIEnv *env, jobject o, jlong h, jint value) {
    (void)o;
    exec(env, DB(h), "UPDATE Counter SET Value = ? WHERE Name = 'receipt' AND Value < ?", "ll", (long long)value, (long long)value);
}

JNIEXPORT void JNICALL FN(ISaveTransaction)(JNIEnv *env, jobject o, jlong h, jlong ts, jlong num, jstring type,
        jstring cashier, jstring json, jstring bday, jboolean voided, jlong total, jint orderNum) {
    (void)o;
    args_t a = {0};
    exec(env, DB(h), "INSERT INTO Receipt (Cashier,Type,Number,Time,Json,BusinessDayGuid,Void,Total,OrderNum,Sync) "
         "VALUES (?,?,?,?,?,nullif(?,''),?,?,?,0)", "ssllsslll",
         js(env, cashier, &a), js(env, type, &a), (long long)num, (long long)ts, js(env, json, &a),
         js(env, bday, &a), (long long)voided, (long long)total, (long long)orderNum);
    done(&a);
}

JNIEXPORT void JNICALL FN(IImportParameters)(JNIEnv *env, jobject o, jlong h, jbyteArray data) {
    (void)o;
    exec(env, DB(h), "DELETE FROM Parameters", "");
    jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
    jbyte *b = data ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    exec(env, DB(h), "INSERT INTO Parameters (Type,Time,Json) VALUES ('PRICING',1,?)", "b", b, (int)n);
    if (b) (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
}

JNIEXPORT void JNICALL FN(IOpenBusinessDay)(JNIEnv *env, jobject o, jlong h, jstring guid, jlong ts, jstring json) {
    (void)o;
    args_t a = {0};
    const char *g = js(env, guid, &a);
    exec(env, DB(h), "INSERT INTO BusinessDay (Guid,OpenTime,Json) VALUES (nullif(?,''),?,?)", "sls", g, (long long)ts, js(env, json, &a));
    if (g && *g)
        exec(env, DB(h), "UPDATE Receipt SET BusinessDayGuid = ? WHERE BusinessDayGuid IS NULL AND Type = 'CASHIER_LOGIN'", "s", g);
    done(&a);
}

JNIEXPORT void JNICALL FN(ICloseBusinessDay)(JNIEnv *env, jobject o, jlong h, jstring guid, jlong ts, jstring json) {
    (void)o; (void)guid;
    args_t a = {0};
    exec(env, DB(h), "UPDATE BusinessDay SET CloseTime = ?, Json = ? WHERE CloseTime IS NULL", "ls", (long long)ts, js(env, json, &a));
    exec(env, DB(h), "UPDATE CashierLogging SET Logout = ? WHERE Logout IS NULL", "l", (long long)ts);
    done(&a);
}

#define UNSENT "(Sync != 1 OR Sync IS NULL) AND Type != 'PARKED_SALES'"

JNIEXPORT jstring JNICALL FN(ITransmitReceipts)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    return text(env, DB(h), "[]", "SELECT json_group_array(" RECEIPT_JSON ") FROM (SELECT * FROM Receipt WHERE " UNSENT " ORDER BY Id)", "");
}

JNIEXPORT jlong JNICALL FN(ICountUntransmitted)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    return number(env, DB(h), "SELECT count(*) FROM Receipt WHERE " UNSENT, "");
}

JNIEXPORT void JNICALL FN(ISetTransmittedReceipt)(JNIEnv *env, jobject o, jlong h, jlong num) {
    (void)o;
    exec(env, DB(h), "UPDATE Receipt SET Sync = 1 WHERE Number = ?", "l", (long long)num);
}

JNIEXPORT void JNICALL FN(ISaveTenderSales)(JNIEnv *env, jobject o, jlong h, jstring bday, jstring type, jlong amount,
        jlong overPay, jstring tguid, jstring tname, jstring time, jlong receipt) {
    (void)o;
    args_t a = {0};
    exec(env, DB(h), "INSERT INTO TenderSales (BusinessDayGuid,Type,Amount,OverPay,TenderGuid,TenderName,Time,ReceiptNumber) "
         "VALUES (?,?,?,?,?,?," MS("?") ",?)", "ssllsssl", js(env, bday, &a), js(env, type, &a), (long long)amount,
         (long long)overPay, js(env, tguid, &a), js(env, tname, &a), js(env, time, &a), (long long)receipt);
    done(&a);
}

static void item_sales(JNIEnv *env, jlong h, const char *sql, jstring bday, jdouble qty, jlong amount, jstring guid,
        jstring name, jstring time, jlong receipt) {
    args_t a = {0};
    exec(env, DB(h), sql, "sdlsssl", js(env, bday, &a), (double)qty, (long long)amount, js(env, guid, &a),
         js(env, name, &a), js(env, time, &a), (long long)receipt);
    done(&a);
}

JNIEXPORT void JNICALL FN(ISaveDptSales)(JNIEnv *env, jobject o, jlong h, jstring bday, jdouble qty, jlong amount,
        jstring guid, jstring name, jstring time, jlong receipt) {
    (void)o;
    item_sales(env, h, "INSERT INTO DptSales (BusinessDayGuid,Qty,Amount,DptGuid,DptName,Time,ReceiptNumber) "
               "VALUES (?,?,?,?,?," MS("?") ",?)", bday, qty, amount, guid, name, time, receipt);
}

JNIEXPORT void JNICALL FN(ISavePluSales)(JNIEnv *env, jobject o, jlong h, jstring bday, jdouble qty, jlong amount,
        jstring guid, jstring name, jstring time, jlong receipt) {
    (void)o;
    item_sales(env, h, "INSERT INTO PluSales (BusinessDayGuid,Qty,Amount,PluGuid,PluName,Time,ReceiptNumber) "
               "VALUES (?,?,?,?,?," MS("?") ",?)", bday, qty, amount, guid, name, time, receipt);
}

JNIEXPORT void JNICALL FN(ISaveTaxSales)(JNIEnv *env, jobject o, jlong h, jstring bday, jstring time, jlong receipt,
        jlong pct, jlong without, jlong tax, jlong with) {
    (void)o;
    args_t a = {0};
    exec(env, DB(h), "INSERT INTO TaxSales (BusinessDayGuid,Time,ReceiptNumber,TaxPercent,AmountWithoutTax,AmountTax,AmountWithTax) "
         "VALUES (?," MS("?") ",?,?,?,?,?)", "sslllll", js(env, bday, &a), js(env, time, &a), (long long)receipt,
         (long long)pct, (long long)without, (long long)tax, (long long)with);
    done(&a);
}

JNIEXPORT jlong JNICALL FN(IStoredReceiptCount)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    return number(env, DB(h), "SELECT count(*) FROM Receipt WHERE Sync = 0", "");
}

JNIEXPORT jstring JNICALL FN(IGetTransaction)(JNIEnv *env, jobject o, jlong h, jlong num) {
    (void)o;
    return text(env, DB(h), "{\"Number\":0}", "SELECT " RECEIPT_JSON " FROM Receipt WHERE Number = ? AND ? != 0 ORDER BY Id LIMIT 1",
                "ll", (long long)num, (long long)num);
}

/* newest first; names taken from the receipt JSON (id, cashier.id, tenderLines, salesLines) */
JNIEXPORT jstring JNICALL FN(IGetTransactionList)(JNIEnv *env, jobject o, jlong h, jstring guid) {
    (void)o;
    args_t a = {0};
    jstring r = text(env, DB(h), "[]", "SELECT json_group_array(json_object('Guid',json_extract(j,'$.id'),'Number',Number,"
        "'OriginalReceiptNumber',coalesce(json_extract(j,'$.originalReceiptNumber'),0),'Cashier',coalesce(json_extract(j,'$.cashier.id'),''),"
        "'Type',Type,'Time'," ISO("Time") ",'Complete',json(CASE WHEN Json IS NULL THEN 'false' ELSE 'true' END),"
        "'Amount',Total/100.0,'Void',json(CASE WHEN Void=1 THEN 'true' ELSE 'false' END),"
        "'Payments',(SELECT json_group_array(json_extract(value,'$.tenderName')) FROM json_each(j,'$.tenderLines')),"
        "'Items',(SELECT json_group_array(json_extract(value,'$.productName')) FROM json_each(j,'$.salesLines')))) "
        "FROM (SELECT *, CASE WHEN json_valid(Json) THEN Json ELSE '{}' END j FROM Receipt WHERE BusinessDayGuid = ? ORDER BY Number DESC)",
        "s", js(env, guid, &a));
    done(&a);
    return r;
}

/* the row as it was; a non-null locked then marks the table */
JNIEXPORT jstring JNICALL FN(IGetTable)(JNIEnv *env, jobject o, jlong h, jstring table, jstring locked) {
    (void)o;
    args_t a = {0};
    const char *t = js(env, table, &a), *l = js(env, locked, &a);
    jstring r = text(env, DB(h), "{}", "SELECT " TABLE_JSON " FROM Tables WHERE [Table] = ? LIMIT 1", "s", t);
    if (l) exec(env, DB(h), "UPDATE Tables SET Locked = ? WHERE [Table] = ?", "ss", l, t);
    done(&a);
    return r;
}

/* a lock held under another name (the part before " - ") refuses; without receipt data the
   row is updated, otherwise replaced */
JNIEXPORT void JNICALL FN(IStoreTable)(JNIEnv *env, jobject o, jlong h, jstring time, jlong orderNum, jstring table,
        jstring cashier, jstring state, jstring locked, jstring data) {
    (void)o;
    args_t a = {0};
    sqlite3 *db = DB(h);
    const char *tm = js(env, time, &a), *t = js(env, table, &a), *c = js(env, cashier, &a), *s = js(env, state, &a),
               *l = js(env, locked, &a), *d = js(env, data, &a);
    exec(env, db, "BEGIN IMMEDIATE", "");
    long long exists = number(env, db, "SELECT count(*) FROM Tables WHERE [Table] = ?", "s", t);
    if (exists && l) {
        sqlite3_stmt *st;
        sqlite3_prepare_v2(db, "SELECT Locked FROM Tables WHERE [Table] = ? LIMIT 1", -1, &st, NULL);
        sqlite3_bind_text(st, 1, t, -1, SQLITE_STATIC);
        char held[256] = "";
        if (sqlite3_step(st) == SQLITE_ROW && sqlite3_column_text(st, 0))
            snprintf(held, sizeof held, "%s", (const char *)sqlite3_column_text(st, 0));
        sqlite3_finalize(st);
        size_t hn = strstr(held, " - ") ? (size_t)(strstr(held, " - ") - held) : strlen(held);
        size_t ln = strstr(l, " - ") ? (size_t)(strstr(l, " - ") - l) : strlen(l);
        if (*held && (hn != ln || strncmp(held, l, hn) != 0)) {
            exec(env, db, "ROLLBACK", "");
            char msg[600];
            snprintf(msg, sizeof msg, "lock mismatch %.*s - %.*s", (int)hn, held, (int)ln, l);
            (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/Exception"), msg);
            done(&a);
            return;
        }
    }
    if (exists && (!d || !*d))
        exec(env, db, "UPDATE Tables SET Cashier = ?, State = ?, Json = ?, Locked = coalesce(?, Locked), Time = " MS("?")
             ", [Order] = ? WHERE [Table] = ?", "sssssls", c, s, d, l, tm, (long long)orderNum, t);
    else {
        exec(env, db, "DELETE FROM Tables WHERE [Table] = ?", "s", t);
        exec(env, db, "INSERT INTO Tables (Cashier,[Table],State,Locked,Json,Time,[Order]) VALUES (?,?,?,?,?," MS("?") ",?)",
             "ssssssl", c, t, s, l, d, tm, (long long)orderNum);
    }
    exec(env, db, "COMMIT", "");
    done(&a);
}

JNIEXPORT jstring JNICALL FN(ICloseTable)(JNIEnv *env, jobject o, jlong h, jstring table) {
    (void)o;
    args_t a = {0};
    const char *t = js(env, table, &a);
    jstring r = text(env, DB(h), "{}", "SELECT " TABLE_JSON " FROM Tables WHERE [Table] = ? LIMIT 1", "s", t);
    exec(env, DB(h), "DELETE FROM Tables WHERE [Table] = ?", "s", t);
    done(&a);
    return r;
}

JNIEXPORT jstring JNICALL FN(IGetAllTables)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    return text(env, DB(h), "[]", "SELECT json_group_array(" TABLE_JSON ") FROM (SELECT * FROM Tables ORDER BY Id)", "");
}

JNIEXPORT void JNICALL FN(ITableLock)(JNIEnv *env, jobject o, jlong h, jstring table, jstring name) {
    (void)o;
    args_t a = {0};
    exec(env, DB(h), "UPDATE Tables SET Locked = ? WHERE [Table] = ?", "ss", js(env, name, &a), js(env, table, &a));
    done(&a);
}

JNIEXPORT void JNICALL FN(ITableUnlock)(JNIEnv *env, jobject o, jlong h, jstring table) {
    (void)o;
    args_t a = {0};
    exec(env, DB(h), "UPDATE Tables SET Locked = NULL WHERE [Table] = ?", "s", js(env, table, &a));
    done(&a);
}

JNIEXPORT jboolean JNICALL FN(IStoreReceipt)(JNIEnv *env, jobject o, jlong h, jlong ts, jlong num, jlong orderNum,
        jstring cashier, jstring data) {
    (void)o;
    args_t a = {0};
    int n = exec(env, DB(h), "INSERT INTO ReceiptStore (Clerk,Number,OrderNumber,Time,Json) VALUES (?,?,?,?,?)", "sllls",
                 js(env, cashier, &a), (long long)num, (long long)orderNum, (long long)ts, js(env, data, &a));
    done(&a);
    return n > 0;
}

/* a parked receipt is handed out once: read, then deleted */
JNIEXPORT jstring JNICALL FN(IGetReceiptFromStore)(JNIEnv *env, jobject o, jlong h, jlong id) {
    (void)o;
    jstring r = text(env, DB(h), NULL, "SELECT json_object('Id',Id,'Time'," ISO("Time") ",'Clerk',Clerk,'Number',Number,"
                     "'OrderNumber',OrderNumber,'Json',Json) FROM ReceiptStore WHERE Id = ?", "l", (long long)id);
    if (r) exec(env, DB(h), "DELETE FROM ReceiptStore WHERE Id = ?", "l", (long long)id);
    return r;
}

JNIEXPORT jstring JNICALL FN(IGetParkedReceipts)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    return text(env, DB(h), "[]", "SELECT json_group_array(json_object('Number',Id,'Cashier',Clerk,'Timestamp'," ISO("Time") "))"
                " FROM (SELECT * FROM ReceiptStore ORDER BY Id)", "");
}

#define BY_DAY(name, sql) \
    JNIEXPORT jstring JNICALL FN(name)(JNIEnv *env, jobject o, jlong h, jstring guid) { \
        (void)o; args_t a = {0}; jstring r = rows(env, DB(h), sql, "s", js(env, guid, &a)); done(&a); return r; }

BY_DAY(IGetTenderSalesByDay, "SELECT Type, TenderGuid, Amount, OverPay FROM TenderSales WHERE BusinessDayGuid = ?")
BY_DAY(IGetDptSalesByDay, "SELECT DptGuid AS guid, DptName AS name, sum(Qty) AS qty, sum(Amount) AS amount FROM DptSales "
       "WHERE BusinessDayGuid = ? GROUP BY DptGuid, DptName")
BY_DAY(IGetPluSalesByDay, "SELECT PluGuid AS guid, PluName AS name, sum(Qty) AS qty, sum(Amount) AS amount FROM PluSales "
       "WHERE BusinessDayGuid = ? GROUP BY PluGuid, PluName")
BY_DAY(IGetTaxSalesByDay, "SELECT TaxPercent, sum(AmountWithoutTax) AS AmountWithoutTax, sum(AmountTax) AS AmountTax, "
       "sum(AmountWithTax) AS AmountWithTax FROM TaxSales WHERE BusinessDayGuid = ? GROUP BY TaxPercent")
BY_DAY(IGetHourlyDptSales, "SELECT strftime('%H', Time / 1000, 'unixepoch', 'localtime') AS hour, DptGuid AS guid, DptName AS name, "
       "sum(Qty) AS qty, sum(Amount) AS amount FROM DptSales WHERE BusinessDayGuid = ? GROUP BY DptGuid, DptName, hour")
BY_DAY(IGetHourlyTotalSales, "SELECT strftime('%H', Time / 1000, 'unixepoch', 'localtime') AS hour, count(Number) AS customers, "
       "sum(Total) AS total FROM Receipt WHERE BusinessDayGuid = ? AND Type = 'SALES' AND Void = 0 GROUP BY hour")
BY_DAY(IGetTimesheets, "SELECT * FROM Receipt WHERE BusinessDayGuid = ? AND Type IN ('CASHIER_LOGIN', 'CASHIER_LOGOUT')")

JNIEXPORT jint JNICALL FN(IGetDailyCustomers)(JNIEnv *env, jobject o, jlong h, jstring guid) {
    (void)o;
    args_t a = {0};
    jint n = (jint)number(env, DB(h), "SELECT count(*) FROM Receipt WHERE BusinessDayGuid = ? AND Type = 'SALES' AND Void = 0",
                          "s", js(env, guid, &a));
    done(&a);
    return n;
}

JNIEXPORT jstring JNICALL FN(IGetStatus)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    return text(env, DB(h), "{}", "SELECT json_object('receipt_count',(SELECT count(*) FROM Receipt),"
        "'businessday_count',(SELECT count(*) FROM BusinessDay),'parameters_count',(SELECT count(*) FROM Parameters),"
        "'receipt_value',coalesce((SELECT Value FROM Counter WHERE Name='receipt'),0),"
        "'notification_count',(SELECT count(*) FROM Notification),'tables_count',(SELECT count(*) FROM Tables),"
        "'receiptstore_count',(SELECT count(*) FROM ReceiptStore))", "");
}

JNIEXPORT void JNICALL FN(IRemoveCustomers)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    exec(env, DB(h), "DELETE FROM Customer", "");
}

JNIEXPORT void JNICALL FN(IAddCustomer)(JNIEnv *env, jobject o, jlong h, jstring id, jint num, jboolean active, jstring data) {
    (void)o; (void)active;
    args_t a = {0};
    exec(env, DB(h), "INSERT INTO Customer (Guid,Number,Name,Json) VALUES (?,?,'',?)", "sls", js(env, id, &a), (long long)num,
         js(env, data, &a));
    done(&a);
}

/* an empty query lists every customer; otherwise the number or a part of the name or data */
JNIEXPORT jstring JNICALL FN(ISearchCustomers)(JNIEnv *env, jobject o, jlong h, jstring query) {
    (void)o;
    args_t a = {0};
    const char *q = js(env, query, &a);
    jstring r = text(env, DB(h), "[]", "SELECT json_group_array(json_object('Id',Id,'Guid',Guid,'Sync',json(CASE WHEN Sync=1 "
        "THEN 'true' ELSE 'false' END),'Number',cast(Number as integer),'Name',Name,'Json',Json)) FROM (SELECT * FROM Customer "
        "WHERE ?1 = '' OR Number = ?1 OR Name LIKE '%' || ?1 || '%' OR Json LIKE '%' || ?1 || '%' ORDER BY Id)", "s", q ? q : "");
    done(&a);
    return r;
}

JNIEXPORT void JNICALL FN(ISaveOrder)(JNIEnv *env, jobject o, jlong h, jlong num, jlong receipt, jstring created, jstring json) {
    (void)o;
    args_t a = {0};
    exec(env, DB(h), "INSERT INTO Orders (OrderNum,ReceiptNum,Timestamp,Data) VALUES (?,?," MS("?") ",?)", "llss",
         (long long)num, (long long)receipt, js(env, created, &a), js(env, json, &a));
    done(&a);
}

JNIEXPORT void JNICALL FN(IClearOrder)(JNIEnv *env, jobject o, jlong h, jlong num) {
    (void)o;
    exec(env, DB(h), "DELETE FROM Orders WHERE OrderNum = ?", "l", (long long)num);
}

JNIEXPORT void JNICALL FN(IClearAllOrders)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    exec(env, DB(h), "DELETE FROM Orders", "");
    exec(env, DB(h), "UPDATE Counter SET Value = 0 WHERE Name = 'ORDERS'", "");
}

JNIEXPORT void JNICALL FN(ISavePosReport)(JNIEnv *env, jobject o, jlong h, jstring pos, jstring bday, jstring date,
        jstring state, jlong time, jstring data) {
    (void)o;
    args_t a = {0};
    const char *p = js(env, pos, &a), *b = js(env, bday, &a);
    exec(env, DB(h), "DELETE FROM PosReports WHERE PosGuid = ? AND BusinessdayGuid = ?", "ss", p, b);
    exec(env, DB(h), "INSERT INTO PosReports (PosGuid,BusinessdayGuid,Date,State,Time,Data) VALUES (?,?,?,?,?,?)", "ssssls",
         p, b, js(env, date, &a), js(env, state, &a), (long long)time, js(env, data, &a));
    done(&a);
}

JNIEXPORT jstring JNICALL FN(IGetPosReports)(JNIEnv *env, jobject o, jlong h, jstring date) {
    (void)o;
    args_t a = {0};
    jstring r = text(env, DB(h), "[]", "SELECT json_group_array(json_object('PosGuid',PosGuid,'BusinessDayGuid',BusinessdayGuid,"
        "'Date',Date,'State',State,'Time',Time,'Data',Data)) FROM (SELECT * FROM PosReports WHERE Date = ? ORDER BY Id)",
        "s", js(env, date, &a));
    done(&a);
    return r;
}

JNIEXPORT void JNICALL FN(IPutFile)(JNIEnv *env, jobject o, jlong h, jstring guid, jstring type, jstring mime,
        jstring sum, jbyteArray content) {
    (void)o;
    args_t a = {0};
    const char *g = js(env, guid, &a);
    jsize n = content ? (*env)->GetArrayLength(env, content) : 0;
    jbyte *b = content ? (*env)->GetByteArrayElements(env, content, NULL) : NULL;
    exec(env, DB(h), "DELETE FROM Files WHERE ImageId = ?", "s", g);
    exec(env, DB(h), "INSERT INTO Files (ImageId,Type,Mime,CheckSum,Content) VALUES (?,?,?,?,?)", "ssssb", g,
         js(env, type, &a), js(env, mime, &a), js(env, sum, &a), b, (int)n);
    if (b) (*env)->ReleaseByteArrayElements(env, content, b, JNI_ABORT);
    done(&a);
}

#define FILE_JSON "json_object('ImageId',ImageId,'Type',Type,'Mime',Mime,'CheckSum',CheckSum)"

JNIEXPORT jstring JNICALL FN(IGetFileMetadata)(JNIEnv *env, jobject o, jlong h, jstring guid) {
    (void)o;
    args_t a = {0};
    jstring r = text(env, DB(h), NULL, "SELECT " FILE_JSON " FROM Files WHERE ImageId = ?", "s", js(env, guid, &a));
    done(&a);
    return r;
}

JNIEXPORT jbyteArray JNICALL FN(IGetFileData)(JNIEnv *env, jobject o, jlong h, jstring guid) {
    (void)o;
    args_t a = {0};
    jbyteArray r = blob(env, DB(h), "SELECT Content FROM Files WHERE ImageId = ?", "s", js(env, guid, &a));
    done(&a);
    return r;
}

JNIEXPORT jstring JNICALL FN(IGetFileList)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    return text(env, DB(h), "[]", "SELECT json_group_array(" FILE_JSON ") FROM (SELECT * FROM Files ORDER BY Id)", "");
}

/* a copy of the database next to it, mando_backup.db; returns its path */
JNIEXPORT jstring JNICALL FN(IBackup)(JNIEnv *env, jobject o, jlong h) {
    (void)o;
    pdb_t *p = (pdb_t *)(intptr_t)h;
    char out[4096];
    const char *slash = strrchr(p->path, '/');
    snprintf(out, sizeof out, "%.*smando_backup.db", slash ? (int)(slash - p->path + 1) : 0, p->path);
    unlink(out);
    if (exec(env, p->db, "VACUUM INTO ?", "s", out) < 0) return NULL;
    return (*env)->NewStringUTF(env, out);
}

/* replaces the contents with those of a database file made by IBackup */
JNIEXPORT void JNICALL FN(IRestore)(JNIEnv *env, jobject o, jlong h, jstring path) {
    (void)o;
    args_t a = {0};
    sqlite3 *src;
    int rc = sqlite3_open_v2(js(env, path, &a), &src, SQLITE_OPEN_READONLY, NULL);
    done(&a);
    sqlite3_backup *b = rc == SQLITE_OK ? sqlite3_backup_init(DB(h), "main", src, "main") : NULL;
    if (b) { rc = sqlite3_backup_step(b, -1); sqlite3_backup_finish(b); }
    if (!b || rc != SQLITE_DONE) {
        jclass c = (*env)->FindClass(env, "java/io/IOException");
        (*env)->ThrowNew(env, c, src ? sqlite3_errmsg(src) : "cannot open backup");
    }
    sqlite3_close(src);
}
