/*
 * Sends receipt JSON to the sales import endpoint and posts a status report to the master host.
 * transmit and reTransmit both hold the shared ReentrantLock around sendDirect, which is also
 * synchronized on the instance, so only one receipt upload runs at a time. sendDirect turns each
 * HTTP exchange into a SendResult. Callers mark a receipt transmitted only on Success.
 * transmitReport runs outside the lock and only logs its outcome.
 */
package net.landevan.pos.common

import android.net.TrafficStats
import com.google.gson.Gson
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import net.landevan.pos.common.data.IPosReport
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.utils.DatabaseUtils
import net.landevan.pos.common.utils.HttpUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

class Transmit(private val appState: IState) {

    private val lock = ReentrantLock()

    /**
     * Outcome of one upload; RateLimited carries the server's wait time in seconds so callers can
     * log it.
     */
    private sealed class SendResult {
        object Success : SendResult()
        object Failure : SendResult()
        data class RateLimited(val retryAfterSeconds: Long) : SendResult()
    }

    @Synchronized
    private fun sendDirect(json: String, id: Int): SendResult {
        try {
            // Tags this thread's socket traffic with the thread id, truncated to Int, for network
            // usage statistics.
            TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())
            val client = appState.httpClient
            val body = json.toRequestBody("application/json".toMediaType())
            val request = Request.Builder()
                .url("${Configuration.apiUrl(appState)}/api/pos/salesimport/${appState.settings.posId}")
                .post(body)
                .build()

            val response = HttpUtils.executeWithSslRetry(client, request)
            if (response.code == 200) {
                val respBody = response.body!!.string()
                response.body!!.close()
                // A 200 answer is semicolon-separated text that needs at least two tokens with OK
                // first, so "OK;123" succeeds while "OK" or "ERR;x" fails.
                val respTokens = respBody.split(';')
                if (respTokens.size < 2) {
                    Timber.e("Incorrect transmit response $respBody")
                    return SendResult.Failure
                }
                val respCode = respTokens[0]
                if (respCode != "OK") {
                    Timber.e("Transmit failed on server-side $respBody")
                    return SendResult.Failure
                }
                // The optional third field names the server environment, which must match the device setting
                if (respTokens.size > 2) {
                    // For example "OK;5;PROD" on a device flagged as test, or "OK;5;TEST_DEVICE"
                    // on a non-test device, shows a message and fails; any other third token is
                    // accepted.
                    if (respTokens[2] == "PROD" && appState.settings.testDevice) {
                        appState.posMessage("error", "Mando-yhteys", "Virhe kassan parametroinnissa")
                        return SendResult.Failure
                    }
                    if (respTokens[2] == "TEST_DEVICE" && !appState.settings.testDevice) {
                        appState.posMessage("error", "Mando-yhteys", "Virhe kassan parametroinnissa")
                        return SendResult.Failure
                    }
                }
                Timber.i("Receipt $id transmitted successfully $respBody")
                appState.mq?.publishLog("KUITTI $id LÄHETETTY $respBody")
                return SendResult.Success
            } else if (response.code == 429) {
                // A missing or non-numeric Retry-After header, such as an HTTP date, falls back to
                // 60 seconds.
                val retryAfter = response.headers["Retry-After"]
                    ?.toLongOrNull() ?: 60L
                Timber.w("Rate limited (429) transmitting receipt $id, retry after ${retryAfter}s")
                response.body?.close()
                return SendResult.RateLimited(retryAfter)
            } else {
                Timber.e("transmit response ${response.code}")
                val respBody = response.body!!.string()
                response.body!!.close()
                Timber.e("transmit body $respBody")
                return SendResult.Failure
            }
        } catch (ex: Exception) {
            Timber.e(ex, "cannot transmit")
        }
        // Reached only after an exception; failures returned above skip this log and the published
        // message.
        Timber.i("Receipt transmit fails")
        appState.mq?.publishLog("VIRHE KUITIN $id LÄHETYKSESSÄ")
        return SendResult.Failure
    }

    /**
     * Sends one receipt at once, waiting for the lock if a batch is running; on success the
     * receipt is marked transmitted by number and the status is reported.
     */
    fun transmit(json: String, receipt_number: Int) {
        lock.withLock {
            when (val result = sendDirect(json, receipt_number)) {
                is SendResult.Success -> {
                    appState.database.setTransmittedReceipt(receipt_number.toLong())
                    appState.reportStatus()
                }
                is SendResult.RateLimited -> {
                    Timber.w("Receipt $receipt_number not transmitted: server rate limiting, retry after ${result.retryAfterSeconds}s")
                    appState.mq?.publishLog("VIRHE KUITIN $receipt_number LÄHETYKSESSÄ: RATE LIMIT (${result.retryAfterSeconds}s)")
                }
                is SendResult.Failure -> {}
            }
        }
    }

    fun reTransmit() {
        // Skips the whole batch instead of waiting whenever any thread holds the lock, such as a
        // transmit in progress.
        if (lock.isLocked)
            return
        lock.withLock {
            val receipts = appState.database.transmitReceipts()
            val nReceipts = receipts.size.toLong()
            for (receipt in receipts) {
                // A null json or number throws here, which ends the batch and propagates out of
                // reTransmit.
                when (val result = sendDirect(receipt.json!!, receipt.number!!.toInt())) {
                    is SendResult.Success ->
                        appState.database.setTransmittedReceipt(receipt.number!!)
                    is SendResult.RateLimited -> {
                        Timber.w("Rate limited during reTransmit, stopping batch. Retry after ${result.retryAfterSeconds}s")
                        appState.mq?.publishLog("RATE LIMIT: LOPETETAAN KUITTIEN LÄHETYS (${result.retryAfterSeconds}s)")
                        // Stops at the first rate limit so the remaining receipts wait for a later
                        // call, whereas a plain Failure moves on to the next receipt.
                        break
                    }
                    is SendResult.Failure -> {}
                }
            }
            // Reports status only when the untransmitted count now differs from the number
            // fetched, e.g. 5 fetched and 3 still untransmitted.
            if (nReceipts != appState.database.countUntransmitted())
                appState.reportStatus()
        }
    }

    /**
     * Posts a snapshot of the POS report and current business day to the master host; any error is
     * logged and not rethrown.
     */
    fun transmitReport() {
        try {
            val gson = Gson()
            // Without POS services the report falls back to an empty JSON object.
            val report = appState.posServices?.getReport() ?: "{}"
            val client = appState.httpClient
            val businessDay = appState.database.businessDay
            // Keeps the first ten characters of the formatted open time, which must be non-null
            // whenever a business day exists.
            val businessDayDate = if (businessDay != null) DatabaseUtils.DateToString(businessDay.openTime!!).substring(0, 10) else null
            // NONE without a business day, OPEN while closeTime is null, otherwise CLOSED.
            val currentBusinessDayStatus = if (businessDay != null) (if(businessDay.closeTime == null) "OPEN" else "CLOSED") else "NONE"
            val posReport = IPosReport(appState.settings.posId, businessDay?.guid, businessDayDate,
                currentBusinessDayStatus, DatabaseUtils.CurrentDate(), report)
            val jsonStr = gson.toJson(posReport)
            val body = jsonStr.toRequestBody("application/json".toMediaType())
            val url = "http://${appState.master}:8800/posreport/update"
            Timber.d("url=$url")
            val request = Request.Builder()
                .url(url)
                .post(body)
                .build()
            // Unlike sendDirect, this call goes straight through the client without the SSL retry
            // helper.
            val response = client.newCall(request).execute()
            if (response.code == 200) {
                val respBody = response.body!!.string()
                response.body!!.close()
                Timber.i("Report transmitted successfully $respBody")
            }
            else {
                Timber.e("transmit response ${response.code}")
                response.body?.close()
            }
        } catch (e: Exception) {
            Timber.e(e, "error transmitting report")
        }
    }
}
