/*
 * Posts local files to the backup server, gzip-compressing each upload as it streams, and reports
 * success per file so callers can decide whether to delete the original. sendScreenshots uses that
 * result to remove a screenshot only after the server has answered 200. Each call tags its traffic
 * with the current thread id for Android network statistics.
 */
package net.landevan.pos.common

import android.net.TrafficStats
import java.io.File
import net.landevan.pos.common.interfaces.IState
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okio.BufferedSink
import okio.GzipSink
import okio.buffer
import timber.log.Timber

class FileSender(private val appState: IState)
{
    /**
     * A getter rather than a stored value, so every use re-reads Configuration and picks up
     * changed settings.
     */
    private val BACKUP_URL: String get() = Configuration.backupUrl(appState)


    fun sendScreenshots() {
        TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())
        try {
            // Only files named Screenshot_* under externalStorageDirectory/Screenshots are sent; a
            // missing directory gives an empty array, so nothing is sent.
            for (infile in File(appState.externalStorageDirectory, "Screenshots").listFiles { file -> file.name.startsWith("Screenshot_") } ?: emptyArray()) {
                if (transmitFileToBackup(appState.settings.posId ?: "unknown", infile)) {
                    infile.delete()
                }
            }
        }
        catch (ex: Exception) {
            Timber.e(ex, "exception while sending screenshots")
        }
    }



    fun transmitFileToBackup(id: String, file: File): Boolean {
        // Return if file was successfully transmitted
        TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())
        Timber.d("Sending file " + file.absolutePath + " to backup " + BACKUP_URL)
        try {
            val client = appState.httpClient
            val requestBody = file.asRequestBody("application/octet-stream".toMediaType())
            val request = Request.Builder()
                .url("$BACKUP_URL/raw/$id/${file.name}").tag("backup")
                .addHeader("Content-Encoding", "gzip")
                .post(gzip(requestBody))
                .build()
            val response = client.newCall(request).execute()
            // The body is closed at once because only the status code matters; any code other than
            // 200, including other 2xx codes, counts as a failure.
            response.body?.close()
            if (response.code == 200) {
                Timber.i("File " + file.name + " transmitted successfully")
                return true
            }
            else {
                Timber.e("transmit response " + response.code)
            }
        }
        catch (ex: Exception) {
            Timber.e(ex, "cannot transmit")
        }

        Timber.i("File transmit fails " + file.name)
        return false
    }


    private fun gzip(body: RequestBody): RequestBody {
        return object : RequestBody() {
            override fun contentType() = body.contentType()
            /**
             * A length of -1 makes OkHttp stream the body without a Content-Length header.
             */
            override fun contentLength() = -1L // We don't know the compressed length in advance!
            override fun writeTo(sink: BufferedSink) {
                val gzipSink = GzipSink(sink).buffer()
                body.writeTo(gzipSink)
                // Closing the gzip sink writes the gzip trailer and flushes it into the request
                // sink; skipping this would send a truncated stream.
                gzipSink.close()
            }
            /**
             * Mirrors the wrapped body, so a file body that can be re-read can be re-sent if
             * OkHttp retries.
             */
            override fun isOneShot() = body.isOneShot()
        }
    }
}
