/*
 * Sends sales receipts as JSON to a backend import endpoint and, on success, marks them
 * transmitted in the local database; it also posts a business-day status report to the master
 * host. `transmit` and `reTransmit` share one `ReentrantLock`, and `sendDirect` is also
 * `@Synchronized`, so sends from this instance run one at a time. `sendDirect` returns true only
 * for an HTTP 200 response whose body starts with "OK" and whose environment field, if present,
 * matches the device's test setting. `transmitReport` takes neither lock and only logs its
 * outcome.
 */
package net.landevan.pos

import android.net.TrafficStats

import com.google.gson.Gson

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import net.landevan.pos.data.IPosReport
import net.landevan.pos.platform.PosDatabase

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import timber.log.Timber

class Transmit(private val appState: IState) {
    private val BASE_URL = "https://backend.example"
    /**
     * Held for the whole of `transmit` and `reTransmit`; `reTransmit` returns at once if it is
     * already held instead of waiting.
     */
    private val lock = ReentrantLock()

    @Synchronized
    private fun sendDirect(json: String, id: Int): Boolean {
        try {
            // Tags this thread's socket traffic with the thread id, so `TrafficStats` accounts it
            // under that tag.
            TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())
            val httpClient = appState.httpClient
            val body = json.toRequestBody("application/json".toMediaType())

            val response = httpClient.newCall(
                Request.Builder().url("$BASE_URL/api/pos/salesimport/${appState.settings.posId}").post(body)
                    .build()
            ).execute()

            // Only code 200 is parsed; any other code closes the response and falls through to
            // return false.
            if (response.code == 200) {
                val responseStr = response.body!!.string()
                response.body!!.close()

                // ';'-separated: status first, server environment third
                val tok = responseStr.split(';')
                // For example, "OK" alone splits to size 1 and fails, "OK;x" succeeds with no
                // environment check, and "OK;x;PROD" has a third field, which is then checked.
                if (tok.size < 2) {
                    Timber.e("Incorrect transmit response $responseStr")
                    return false
                }
                else if (tok[0] != "OK") {
                    Timber.e("Transmit failed on server-side $responseStr")
                    return false
                }
                else if (tok.size > 2) {
                    // An environment mismatch, such as PROD on a test device, counts as a failure,
                    // so the receipt is not marked transmitted.
                    if (tok[2] == "PROD" && appState.settings.testDevice) {
                        appState.posMessage("error", "Palvelinyhteys", "Virhe kassan parametroinnissa")
                        return false
                    }
                    else if (tok[2] == "TEST_DEVICE" && !appState.settings.testDevice) {
                        appState.posMessage("error", "Palvelinyhteys", "Virhe kassan parametroinnissa")
                        return false
                    }
                }

                Timber.i("Receipt $id transmitted successfully $responseStr")
                appState.mq?.publishLog("KUITTI ${id} LÄHETETTY $responseStr")
                return true
            } else {
                Timber.e("transmit response ${response.code}")
                response.close()
            }
        }
        catch (e: Exception) {
            Timber.e(e, "cannot transmit")
            Timber.i("Receipt transmit fails")
            appState.mq?.publishLog("VIRHE KUITIN $id LÄHETYKSESSÄ")
            return false
        }
        return false
    }

    /**
     * The receipt is marked transmitted only when `sendDirect` succeeds; otherwise it is left for
     * `reTransmit`.
     */
    fun transmit(json: String, receipt_number: Int) {
        lock.withLock {
            if (sendDirect(json, receipt_number))
                appState.database.setTransmittedReceipt(receipt_number)
        }
    }

    fun reTransmit() {
        if (lock.isLocked)
            return

        lock.withLock {
            val receipts = appState.database.transmitReceipts()
            val len = receipts.size.toLong()
            // A failed receipt does not stop the loop; each remaining receipt is still tried.
            for (receipt in receipts) {
                if (sendDirect(receipt.json!!, receipt.number!!.toInt()))
                    appState.database.setTransmittedReceipt(receipt.number)
            }
            // Status is reported when the fetched count differs from the untransmitted count
            // afterwards. For example, 3 fetched with 1 sent leaves 2, so `reportStatus` runs.
            if (len != appState.database.countUntransmitted())
                appState.reportStatus()
        }
    }

    fun transmitReport() {
        try {
            val gson = Gson()
            var report = appState.posServices?.report
            if (report == null)
                // When no report is available, an empty JSON object is sent.
                report = "{}"
            val httpClient = appState.httpClient
            val bday = appState.database.businessDay
            // The date is the first 10 characters of the formatted open time, or null when there
            // is no business day.
            val date = bday?.let { PosDatabase.DateToString(it.openTime!!).substring(0, 10) }
            // NONE means there is no business day, OPEN means it has no close time, and CLOSED
            // covers the rest.
            val status = if (bday == null) "NONE" else if (bday.closeTime == null) "OPEN" else "CLOSED"
            val pos_report = IPosReport(
                appState.settings.posId, bday?.guid, date, status, PosDatabase.CurrentDate(), report
            )
            val body = gson.toJson(pos_report).toRequestBody("application/json".toMediaType())
            val url = "http://${appState.master}:8800/posreport/update"
            Timber.d("url=$url")
            val response = httpClient.newCall(
                Request.Builder().url(url).post(body).build()
            ).execute()

            if (response.code == 200) {
                val responseStr = response.body!!.string()
                response.body!!.close()
                Timber.i("Report transmitted successfully $responseStr")
            }
            else {
                Timber.e("transmit response ${response.code}")
                response.close()
            }
        } catch (e: Exception) {
            Timber.e(e, "error transmitting report")
        }
    }
}
