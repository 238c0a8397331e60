/*
 * Routes table and order storage to a master register over HTTP on port 8800 instead of storing
 * them through the base PosDatabase. Each method checks appState.master, builds a URL from it,
 * runs the call synchronously on appState.httpClient and closes the response. Request bodies are
 * string-keyed maps encoded as JSON, and replies are decoded by one shared Gson instance. Inside
 * each try, any Exception (a missing master, a failed call, a bad reply or a forced null) is
 * logged and replaced by a new RetryableDialogException. Counters other than ORDERS are handled by
 * the base class.
 */
package net.landevan.pos.platform

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import net.landevan.pos.IState
import net.landevan.pos.data.DbOrder
import net.landevan.pos.data.DbTable
import net.landevan.pos.utils.RetryableDialogException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

/**
 * The context and uuid go to PosDatabase, while appState is kept to read the master address and
 * HTTP client on every call.
 */
internal class RemotePosDatabase(private val appState: IState, uuid: String?) : PosDatabase(appState.context, uuid) {

    /**
     * One Gson serves every method, both for encoding request maps and for decoding reply bodies.
     */
    val gson = Gson()

    override fun getTable(table: String): DbTable {

        try {
            // The elvis throw stops the call when no master address is known, so no URL is built
            // with a null host.
            appState.master ?: throw RetryableDialogException("Pöydän avaus", "Pääkassaa ei löydy verkosta","Yritä uudelleen")
            val body = hashMapOf<String, Any>()
            body["table"] = table
            // execute() blocks the calling thread until the master replies or the client fails,
            // and a failure surfaces as an exception that the catch block converts.
            val response = appState.httpClient.newCall(Request.Builder()
                    .url("http://" + appState.master +":8800/tables/get")
                    .post(gson.toJson(body).toRequestBody("application/json".toMediaType()))
                    .build()).execute()
            // A reply with a non-2xx status does not throw here: the response is closed and the
            // method falls through to return an empty DbTable, so a 404 looks like an empty table
            // to the caller.
            if (response.isSuccessful) {
                // The body is decoded straight from its character stream, and malformed JSON makes
                // Gson throw, which ends in the retryable exception.
                val tbl = gson.fromJson(response.body!!.charStream(), DbTable::class.java)
                response.body!!.close()
                return tbl
            }
            response.close()
        } catch (e: Exception) {
            Timber.e(e, "getAllTables fail")
            throw RetryableDialogException("Pöydän avaus", "Ei yhteyttä pääkassaan","Yritä uudelleen")
        }

        return DbTable();
    }

    /**
     * A null orderNum is sent as 0 and a null locked leaves the key out of the body. A null
     * receiptData fails the !! before any request, and that failure is also converted.
     */
    override fun storeTable(time: String, orderNum: Long?, table: String, cashier: String, state: String, locked: String?, receiptData: String?) {
        try {

            appState.master ?: throw RetryableDialogException("Pöydän tallennus", "Pääkassaa ei löydy verkosta","Yritä uudelleen")
            val body = hashMapOf<String, Any>()
            body["timestamp"] = time
            body["number"] = orderNum ?: 0
            body["table"] = table
            body["cashier"] = cashier
            body["state"] = state
            if (locked != null) body["locked"] = locked
            body["json"] = receiptData!!
            val response = appState.httpClient.newCall(Request.Builder()
                    .url("http://" + appState.master +":8800/tables/update")
                    .post(gson.toJson(body).toRequestBody("application/json".toMediaType()))
                    .build()).execute()
            if (response.isSuccessful) {
                response.body!!.close()
            } else {
                response.close()
                // A non-success status throws, for example "tables/update 500". The catch logs it
                // and throws the retryable exception, so storing, unlike reading, reports a bad
                // status to the caller.
                throw IllegalStateException("tables/update " + response.code)
            }
        } catch (e: Exception) {
            Timber.e(e, "getAllTables fail")
            throw RetryableDialogException("Pöydän tallennus", "Ei yhteyttä pääkassaan","Yritä uudelleen")
        }
    }

    /**
     * Only the table name is sent. A non-success status is neither logged nor thrown, so the
     * caller cannot tell a refused delete from a done one.
     */
    override fun closeTable(table: String) {
        try {
            appState.master ?: throw RetryableDialogException("Pöydän sulku", "Pääkassaa ei löydy verkosta","Yritä uudelleen")
            val body = hashMapOf<String, Any>()
            body["table"] = table
            val response = appState.httpClient.newCall(Request.Builder()
                    .url("http://" + appState.master +":8800/tables/delete")
                    .post(gson.toJson(body).toRequestBody("application/json".toMediaType()))
                    .build()).execute()
            if (response.isSuccessful) {
                response.body!!.close()
            }
            response.close()
        } catch (e: Exception) {
            Timber.e(e, "getAllTables fail")
            throw RetryableDialogException("Pöydän sulku", "Ei yhteyttä pääkassaan","Yritä uudelleen")
        }
    }

    /**
     * A GET with no body returns every table. A non-success status yields an empty list, so it
     * cannot be told apart from a master that has no tables.
     */
    override fun getAllTables(): ArrayList<DbTable> {
        try {
            appState.master ?: throw RetryableDialogException("Pöytien haku", "Pääkassaa ei löydy verkosta","Yritä uudelleen")
            val response = appState.httpClient.newCall(Request.Builder()
                    .url("http://" + appState.master +":8800/tables/all")
                    .get()
                    .build()).execute()
            if (response.isSuccessful) {
                // The anonymous TypeToken subclass keeps the generic element type, which erasure
                // would otherwise lose, so Gson builds DbTable objects rather than maps.
                val tables = gson.fromJson<ArrayList<DbTable>>(response.body!!.charStream(), object : TypeToken<ArrayList<DbTable>>() {}.type)
                response.body!!.close()
                return tables
            }
            response.close()
        } catch (e: Exception) {
            Timber.e(e, "getAllTables fail")
            throw RetryableDialogException("Pöytien haku", "Ei yhteyttä pääkassaan","Yritä uudelleen")
        }
        return ArrayList<DbTable>()
    }

    /**
     * The lock request pairs the table with the given name. As with closeTable, a refused status
     * passes silently.
     */
    override fun tableLock(table: String, name: String) {
        try {
            appState.master ?: throw RetryableDialogException("Pöydän lukitus", "Pääkassaa ei löydy verkosta","Yritä uudelleen")
            val body = hashMapOf<String, Any>()
            body["table"] = table
            body["name"] = name
            val response = appState.httpClient.newCall(Request.Builder()
                    .url("http://" + appState.master +":8800/tables/lock")
                    .post(gson.toJson(body).toRequestBody("application/json".toMediaType()))
                    .build()).execute()
            if (response.isSuccessful) {
                response.body!!.close()
            }
            response.close()
        } catch (e: Exception) {
            Timber.e(e, "getAllTables fail")
            throw RetryableDialogException("Pöydän lukitus", "Ei yhteyttä pääkassaan","Yritä uudelleen")
        }
    }

    /**
     * Only the table is sent, and a non-success status is ignored in the same way as for locking.
     */
    override fun tableUnlock(table: String) {
        try {
            appState.master ?: throw RetryableDialogException("Pöydän vapautus", "Pääkassaa ei löydy verkosta","Yritä uudelleen")
            val body = hashMapOf<String, Any>()
            body["table"] = table
            val response = appState.httpClient.newCall(Request.Builder()
                    .url("http://" + appState.master +":8800/tables/unlock")
                    .post(gson.toJson(body).toRequestBody("application/json".toMediaType()))
                    .build()).execute()
            if (response.isSuccessful) {
                response.body!!.close()
            }
            response.close()
        } catch (e: Exception) {
            Timber.e(e, "getAllTables fail")
            throw RetryableDialogException("Pöydän vapautus", "Ei yhteyttä pääkassaan","Yritä uudelleen")
        }
    }


    /**
     * This follows the getAllTables pattern for orders: a decoded list on success, an empty list
     * on a bad status, and the retryable exception on any failure.
     */
    override fun orders(): ArrayList<DbOrder> {
        try {
            appState.master ?: throw RetryableDialogException("Tilausten haku", "Pääkassaa ei löydy verkosta","Yritä uudelleen")
            val response = appState.httpClient.newCall(Request.Builder()
                    .url("http://" + appState.master +":8800/orders/all")
                    .get()
                    .build()).execute()
            if (response.isSuccessful) {
                val orders = gson.fromJson<ArrayList<DbOrder>>(response.body!!.charStream(), object : TypeToken<ArrayList<DbOrder>>() {}.type)
                response.body!!.close()
                return orders
            }
            response.close()
        } catch (e: Exception) {
            Timber.e(e, "orders fail")
            throw RetryableDialogException("Tilausten haku", "Ei yhteyttä pääkassaan","Yritä uudelleen")
        }
        return ArrayList<DbOrder>()
    }

    /**
     * The number travels in the path, so num = 42 posts an empty body to /orders/clear/42. A
     * non-success status is only logged and the method returns normally.
     */
    override fun clearOrder(num: Long) {
        try {
            appState.master ?: throw RetryableDialogException("Tilausten haku", "Pääkassaa ei löydy verkosta","Yritä uudelleen")
            val response = appState.httpClient.newCall(Request.Builder()
                    .url("http://" + appState.master +":8800/orders/clear/$num")
                    .post("".toRequestBody())
                    .build()).execute()
            // The response is closed before its status is checked. The status code is already
            // known at that point, so the check still works after the close.
            response.close()
            if (response.isSuccessful) {
                return
            }
            Timber.e("clearOrder failed")
        } catch (e: Exception) {
            Timber.e(e, "orders fail")
            throw RetryableDialogException("Tilausten haku", "Ei yhteyttä pääkassaan","Yritä uudelleen")
        }
    }

    /**
     * Only the "ORDERS" counter is taken from the master, so all registers draw order numbers from
     * one source. Any other name uses the base implementation.
     */
    override fun IncrementCounter(s: String): Int {
        if (s == "ORDERS") {
            try {
                appState.master ?: throw RetryableDialogException("Tilausten haku", "Pääkassaa ei löydy verkosta", "Yritä uudelleen")
                val response = appState.httpClient.newCall(Request.Builder()
                        .url("http://" + appState.master + ":8800/orders/number")
                        .post("".toRequestBody())
                        .build()).execute()
                if (response.isSuccessful) {
                    // string() reads the whole body and closes it. A reply of "17" becomes 17, and
                    // non-numeric text makes toInt throw, which the catch converts.
                    val ns = response.body!!.string()
                    Timber.i("ns="+ns)
                    return ns.toInt()
                }
                Timber.e("clearOrder failed")
                response.close()
                // A non-success status throws, for example "orders/number 503", and the catch
                // replaces it with the retryable exception, so a counter value is never made up
                // locally.
                throw IllegalStateException("orders/number " + response.code)
            } catch (e: Exception) {
                Timber.e(e, "orders fail")
                throw RetryableDialogException("Tilausten haku", "Ei yhteyttä pääkassaan", "Yritä uudelleen")
            }
        }
        return super.IncrementCounter(s)
    }


    /**
     * The order number, receipt number and json must all be non-null. A null fails its !! before
     * any request is sent and becomes the retryable exception.
     */
    override fun SaveOrder(ordernumber: Long?, receiptNumber: Long?, created: String, json: String?) {
        try {
            appState.master ?: throw RetryableDialogException("Tilauksen tallennus", "Pääkassaa ei löydy verkosta","Yritä uudelleen")
            val body = hashMapOf<String, Any>()
            body["orderNum"] = ordernumber!!
            body["receiptNumber"] = receiptNumber!!
            body["created"] = created
            body["json"] = json!!
            val response = appState.httpClient.newCall(Request.Builder()
                    .url("http://" + appState.master +":8800/orders/add")
                    .post(gson.toJson(body).toRequestBody("application/json".toMediaType()))
                    .build()).execute()
            if (response.isSuccessful) {
                response.body!!.close()
            } else {
                response.close()
                // A refused add throws, for example "orders/add 400", and the caller gets the
                // retryable exception so the save can be tried again.
                throw IllegalStateException("orders/add " + response.code)
            }
        } catch (e: Exception) {
            Timber.e(e, "SaveOrder fail")
            throw RetryableDialogException("Tilauksen tallennus", "Ei yhteyttä pääkassaan","Yritä uudelleen")
        }
    }



}
