/*
 * Runs the nightly maintenance pass and downloads POS parameters from the API. executeNightlyTasks
 * retransmits pending data, then uploads the database and logs unless the no_backup or no_logs
 * preference is set. It then vacuums the database, calls configure, and finally asks the app to
 * reconfigure and reload its web view. configure fetches pricing parameters, stores them, aligns
 * the receipt counter, downloads images missing from the local file store, and then replaces the
 * customer list. An exception in the nightly pass skips all later steps and is only logged.
 */
package net.landevan.pos.common

import android.content.Context
import android.content.SharedPreferences
import android.net.TrafficStats
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.IOException
import net.landevan.pos.common.data.DbFile
import net.landevan.pos.common.data.PosData
import net.landevan.pos.common.interfaces.IState
import okhttp3.Request
import timber.log.Timber

class Nightly(private val appState: IState)
{
    private val BASE_URL: String get() = Configuration.apiUrl(appState)

    private fun hasFile(filelist: List<DbFile>, id: String?, check_sum: String?): Boolean {
        // With no checksum, any stored file with the same id counts as present; with a checksum,
        // both the id and the checksum must match, so a changed checksum causes a new download.
        return filelist.any{ fileObj -> when {
            check_sum == null -> fileObj.imageId == id
            else -> fileObj.imageId == id && fileObj.checkSum == check_sum
        }}
    }

    private fun refreshImages(posData: PosData) {
        val client = appState.httpClient
        // The stored file list is read once before the loop, so files written during this pass are
        // not in it.
        val filelist = appState.database.getFileList()
        val pos = posData.pos!!
        for (image in pos.images) {
            try {
                // Images without a type are skipped
                if (image.type == null) continue
                // An image without an id throws here; the per-image catch logs the error and moves
                // on to the next image.
                if (!hasFile(filelist, image.id!!, image.checksum)) {
                    Timber.i("Refreshing file ${image.id}")
                    val request = Request.Builder()
                            .url("$BASE_URL/api/pos/image/${pos.id}/${image.id}")
                            .method("GET", null).tag("parameters")
                            .build()
                    val response = client.newCall(request).execute()
                    // use() closes the response whether or not it succeeded; a non-success
                    // response is skipped after the log line.
                    response.use {
                        Timber.i("Response: $response")
                        if (response.isSuccessful) {
                            val body = response.body!!
                            // putFile reads the body stream directly, so the image is stored
                            // without first being loaded into a byte array here.
                            appState.database.putFile(image.id!!, image.type!!, image.mimetype!!, image.checksum, body.byteStream())
                            response.body!!.close()
                        }
                    }
                }
            }
            catch (ex: Exception) {
                Timber.e(ex, "failed to get file")
            }
        }
    }

    @Throws(IOException::class)
    fun configure(posId: String): Boolean {
        TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())
        val client = appState.httpClient
        val request = Request.Builder()
                .url("$BASE_URL/api/pos/pricing/$posId")
                .method("GET", null).tag("parameters")
                .build()
        val response = client.newCall(request).execute()
        Timber.i("Response: $response")
        // On failure the error body is read as text. Only an exact match with the message below
        // clears all local data and restarts the app; any other error just returns false.
        if (!response.isSuccessful) {
            val msg = response.body!!.string()
            response.body!!.close()
            Timber.i("error response = $msg")
            if (msg == "Kassaa ei löydy järjestelmästä") {
                appState.database.clearData()
                appState.activity!!.restartApp()
            }
            return false
        }
        val js = response.body!!.string()
        response.body!!.close()
        // The raw parameters are stored before parsing, so they stay saved even if a later step in
        // this method throws.
        appState.database.importParameters(js.toByteArray())
        var gs = Gson()
        val posInfo = gs.fromJson<PosData>(js, PosData::class.java)
        // The receipt counter is checked only when the pos section carries max_receipt_number.
        if (posInfo.pos?.max_receipt_number != null)
            appState.database.checkCounter(posInfo.pos!!.max_receipt_number!!)
        refreshImages(posInfo)
        val request2 = Request.Builder()
                .url("$BASE_URL/api/pos/customers/$posId")
                .method("GET", null)
                .build()
        val response2 = client.newCall(request2).execute()
        Timber.i("Response: $response2")
        // The customer response status is not checked. A body that fails to parse is caught before
        // removeCustomers runs, so the old list stays; a failure partway through the loop leaves
        // only the customers added so far.
        try {
            val itemType = object : TypeToken<List<JsonObject>>() {}.type
            var customers = gs.fromJson<List<JsonObject>>(response2.body!!.string(), itemType)
            appState.database.removeCustomers()
            for (customer in customers) {
                Timber.i("customer: $customer")
                appState.database.addCustomer(customer.get("id").asString, customer.get("customer_num").asInt, customer.get("active").asBoolean, customer.get("data").toString())
            }
        }
        catch (ex: Exception) {
            Timber.w(ex, "Customer fetch failed")
        }
        // Reached only when pricing succeeded, so the UI is told parameters are complete even if
        // the customer fetch failed.
        appState.posMessage("complete", "parameters", "")
        return true
    }


    fun executeNightlyTasks() {
        try {
            Timber.i("Start Nightly tasks")
            val txSvc = Transmit(appState)
            txSvc.reTransmit()

            var actions = Actions(appState)

            // Both flags default to false, so the database and logs are uploaded unless a flag has
            // been set in these preferences.
            val prefs: SharedPreferences = appState.context.getSharedPreferences("net.landevan.pos_preferences", Context.MODE_PRIVATE)
            if (!prefs.getBoolean("no_backup", false)) {
                Timber.i("Nightly: uploadDatabase")
                actions.uploadDatabase()
            }
            if (!prefs.getBoolean("no_logs", false)) {
                Timber.i("Nightly: Logs")
                actions.uploadLogs()
            }

            Timber.i("Nightly: vacuum")
            appState.database.vacuum()
            Timber.i("Nightly: parameters")

            // posId!! throws when no id is set, which skips reconfigure and reload. The Boolean
            // result is ignored, so both still run after a failed configure.
            configure(appState.settings.posId!!)
            Timber.i("Done Nightly tasks")
            appState.reconfigure()
            appState.reloadWebView()
        }
        catch (ex: Exception) {
            Timber.e(ex, "Error in nightly task")
        }
    }
}
