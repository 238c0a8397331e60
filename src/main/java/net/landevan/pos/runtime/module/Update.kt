/*
 * Lets an operator pick and install an app build from the server. onUpdate fetches the version
 * list for this POS on a background thread and shows a choice dialog on the activity's UI thread;
 * the dialog's confirm button hands the chosen version to performUpdate. performUpdate, on its own
 * thread, downloads the APK into the cache directory, reports completion through state.posMessage
 * and opens the package installer on it.
 */
package net.landevan.pos.runtime.module

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.sentry.core.Sentry
import net.landevan.pos.IState
import okhttp3.Request
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

object Update {
    /**
     * Gson target for the version list; android stays null when the body lacks that field or
     * cannot be parsed.
     */
    data class SwListResponse(
        var android: MutableList<String>? = null
    )


    fun onUpdate(state: IState) {
        thread(name = "posmaker-Updater") {
            try {
                val httpClient = state.httpClient
                val gson = Gson()
                val type = object : TypeToken<SwListResponse>() {}.type
                var httpResponse = httpClient.newCall(
                    Request.Builder()
                        .url("https://testi.posmaker.example/api/pos/sw_version_list/${state.settings.posId}")
                        .method("GET", null)
                        .build()
                ).execute()
                Timber.i("Response: ${httpResponse}")

                // A parse failure only logs here and leaves android null. The !! below then throws
                // into the outer catch, which shows the connection-error toast.
                var response = SwListResponse();
                try {
                    response = gson.fromJson(httpResponse.body!!.string(), type)
                } catch (e: Exception) {
                    Timber.w(e, "SWList fetch failed")
                }
                // The list is shown reversed, so ["1.0", "1.1", "1.2"] appears as 1.2, 1.1, 1.0
                // with the first entry preselected.
                val items = response.android!!.reversed().toTypedArray()

                // Starts at 0 to match the preselected item, so confirming without touching the
                // list installs the first shown version.
                var checked = 0
                val builder = AlertDialog.Builder(state.activity)
                val d = builder
                    .setTitle("Updates available:")
                    .setSingleChoiceItems(items, 0) { _, which ->
                        checked = which
                    }
                    .setPositiveButton("Päivitä") { dialog: DialogInterface, id: Int ->
                        if (checked in items.indices) {
                            performUpdate(items[checked].toString(), state)
                        }
                    }
                    .setNegativeButton("Peru") { _: DialogInterface, id: Int ->
                        Timber.i("Dialog fail $id")
                    }
                // The builder is filled on this worker thread, but the dialog is created and shown
                // on the UI thread.
                state.activity!!.runOnUiThread {
                    d.create().show()
                }
            } catch (ex: Exception) {
                Timber.e(ex, "Cannot read list of updates")
                state.activity!!.runOnUiThread {
                    Toast.makeText(
                        state.activity,
                        "Päivityslistaa ei voi noutaa! Tarkista internet-yhteys.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    fun automatic(version: String) {

    }

    fun performUpdate(selected: String, state: IState) {
        thread(name = "posmaker-PerformUpdate") {
            try {
                val model = Build.MODEL ?: "generic"
                // Unlisted models fall back to generic; the short name only goes into the log and
                // the file string.
                val m2 = when (model) {
                    "APEXA" -> "apexa"
                    "APEXA-AW-1560" -> "apexa"
                    "DCR"   -> "dcr"
                    "V-R200" -> "vr200"
                    "V-R7000" -> "vr7000"
                    "T2mini_s" -> "sunmi"
                    else    -> "generic"
                }
                Timber.i("SW Update " + selected + ", model=" + m2)
                val file = "android/" + selected + "/app-" + m2 + "-release-unsigned.apk"
                Timber.i("File: $file")
                val request = Request.Builder()
                    .url("https://testi.posmaker.example/api/pos/sw/d1/${selected}")
                    .tag("apk")
                    .method("GET", null)
                    .build()
                val response = state.httpClient.newCall(request).execute()
                // use closes the response even if the copy fails. A non-2xx status throws via
                // error, which the outer catch logs and sends to Sentry.
                val outputFile = response.use {
                    if (!response.isSuccessful) error("APK download failed: HTTP ${response.code}")
                    val body = response.body!!
                    val inputStream = body.byteStream()

                    val tempFile = File.createTempFile(
                        "posmaker-$selected-d1", ".apk",
                        state.context.cacheDir
                    )
                    inputStream.use {
                        FileOutputStream(tempFile).use { outputStream ->
                            val buffer = ByteArray(1024)
                            var length = 0;
                            // read returns -1 at end of stream, which ends the loop; each pass
                            // writes only the bytes just read.
                            while (inputStream.read(buffer).also { length = it } > 0) {
                                outputStream.write(buffer, 0, length)
                            }
                        }
                    }
                    tempFile
                }

                state.posMessage("complete", "apk", "")

                // The APK is shared as a content URI through the FileProvider authority, and the
                // read-grant flag below lets the installer open it.
                val url =
                    FileProvider.getUriForFile(state.context, "net.landevan.pos.provider", outputFile)

                val intent = Intent(Intent.ACTION_VIEW)
                    .setDataAndType(
                        url,
                        "application/vnd.android.package-archive"
                    )
                // NEW_TASK allows the launch even when state.context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                state.context.startActivity(intent)
            } catch (ex: Exception) {
                Timber.e(ex, "error in update");
                Sentry.captureException(ex);
            }
        }
    }
}
