/*
 * Runs a user-driven app update. onUpdate fetches the version list for this POS on a worker thread
 * and posts a single-choice dialog to the UI thread. Confirming a choice calls performUpdate,
 * which downloads the package on another worker thread into the app cache and opens the system
 * installer on it through a FileProvider URI. Both paths log errors and show a toast from the main
 * thread. SwListResponse is the parsed shape of the list.
 */
package net.landevan.pos.common.module

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.core.content.FileProvider

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.FileOutputStream

import kotlin.concurrent.thread

import net.landevan.pos.common.Configuration
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.utils.HttpUtils

import okhttp3.Request

import timber.log.Timber

/**
 * Software update module — checks for and downloads APK updates.
 */
object Update {
    /** Fetch the list of available versions and let the user pick one to install. */
    fun onUpdate(state: IState, activity: Activity? = null) {
        // An explicitly passed activity wins; otherwise the state's activity is used only if it
        // really is an Activity.
        val uiActivity = activity ?: (state.getActivity() as? Activity)
        if (uiActivity == null) {
            Timber.e("No activity available for update dialog")
            return
        }

        // The network call must stay off the main thread, where Android rejects network I/O.
        thread(name = "landevan-Updater") {
            try {
                val client = state.getHttpClient()
                val gson = Gson()

                // This default has a null list, so if parsing below fails, the assertion at the
                // reversal throws and the outer catch shows the error toast.
                var swListResponse = SwListResponse()

                // URL: update base + "/api/pos/sw_version_list/" + this POS id.
                val request = Request.Builder()
                    .url(
                        Configuration.updateUrl(state) + "/api/pos/sw_version_list/" + state.getSettings().posId
                    )
                    .method("GET", null)
                    .build()

                val response = HttpUtils.executeWithSslRetry(client, request)

                Timber.i("Response: $response")

                try {
                    // A missing body or bad JSON is only logged as a warning here, and execution
                    // continues with the default.
                    val responseBody = response.body!!
                    val json = responseBody.string()

                    // Parse the JSON response into the version list
                    val listType = object : TypeToken<SwListResponse>() {}.type
                    swListResponse = gson.fromJson(json, listType)
                } catch (e: Exception) {
                    Timber.w(e, "SWList fetch failed")
                }

                // Show dialog to select version
                var selectedSW = 0

                // The builder is created on the worker thread; only create and show are posted to
                // the UI thread.
                val builder = AlertDialog.Builder(uiActivity)
                // The order is flipped, so ["1.0","1.1","1.2"] is shown as ["1.2","1.1","1.0"],
                // and the preselected index 0 is "1.2".
                val list = swListResponse.android!!.reversed()

                val list2 = list.toTypedArray<CharSequence>();

                builder.setTitle("Updates available:")
                    .setSingleChoiceItems(list2, 0) { dialog, which ->
                        selectedSW = which
                    }
                    .setPositiveButton("Päivitä") { dialog, _ ->
                        if (selectedSW != -1) {
                            // selectedSW starts at 0 to match the preselected item and is updated
                            // by each tap.
                            performUpdate(list2[selectedSW].toString(), state)
                        }
                    }
                    .setNegativeButton("Peru") { dialog, id ->
                        Timber.i("Dialog fail " + id);
                    }

                uiActivity.runOnUiThread {
                    builder.create().show();
                }
            } catch (e: Exception) {
                Timber.e(e, "Cannot read list of updates");
                // The toast is posted to the UI thread because this code runs on the worker
                // thread.
                uiActivity.runOnUiThread {
                    Toast.makeText(state.getContext(), "Päivityslistaa ei voi noutaa! Tarkista internet-yhteys.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    fun performUpdate(selected: String, state: IState) {
        thread(name = "landevan-PerformUpdate") {
            try {
                // Any model not listed maps to "generic".
                val model = when (Build.MODEL) {
                    "V-R200" -> "vr200"
                    "DCR" -> "dcr"
                    "APEXA" -> "apexa"
                    "APEXA-AW-1560" -> "apexa"
                    "V-R7000" -> "vr7000"
                    "T2mini_s" -> "sunmi"
                    else -> "generic"
                }

                Timber.i("SW Update " + selected + ", model=" + model)

                val filename =
                    "android/" + selected + "/app-" + model + "-release-unsigned.apk";

                Timber.i("File: " + filename);

                // The URL is update base + "/api/pos/sw/" + flavor + "/" + the chosen version; the
                // request carries the tag "apk".
                val request = Request.Builder()
                    .url(Configuration.updateUrl(state) + "/api/pos/sw/" + state.getFlavor() + "/" + selected)
                    .tag("apk")
                    .method("GET", null)
                    .build()

                val client = state.getHttpClient()
                val response = HttpUtils.executeWithSslRetry(client, request)
                // A non-2xx reply closes the response, and error() throws an
                // IllegalStateException, which the catch below turns into a toast.
                if (!response.isSuccessful) {
                    response.close()
                    error("APK download failed: HTTP ${response.code}")
                }
                val responseBody = response.body!!;
                val input = responseBody.byteStream()

                // The app's own cache: no other app can replace the package before the installer reads it.
                val file = File.createTempFile(
                    "landevan-" + selected + "-" + state.getFlavor(), // pre-name
                    ".apk", /* suffix */
                    state.getContext().cacheDir
                )
                // Both streams are closed by use. The loop copies in 1024-byte chunks until read
                // returns −1.
                input.use {
                    FileOutputStream(file).use { output ->
                        var bytesRead: Int
                        val buf = ByteArray(1024)
                        while (input.read(buf).also { bytesRead = it } > 0) {
                            output.write(buf, 0, bytesRead)
                        }
                    }
                }

                // The completion message is sent only after the whole file is written.
                state.posMessage("complete", "apk", "");

                // The authority is appId + ".provider"; getUriForFile throws
                // IllegalArgumentException if the file is not under a path that provider exposes.
                val uri = FileProvider.getUriForFile(state.getContext(), state.getAppId() + ".provider", file)

                val intent = Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")

                // NEW_TASK is needed when starting an activity from a context, and the read grant
                // lets the installer open the content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                state.getContext().startActivity(intent)
            } catch (e: Exception) {

                Timber.e(e, "error in update")
                // Posting to the main looper lets the toast be shown from this worker thread.
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(state.getContext(), "Päivitys epäonnistui!", Toast.LENGTH_LONG).show()
                }
            }

        }
    }

    /**
     * Has an empty body, so calling it does nothing.
     */
    fun automatic(version: String) {
    }

    /**
     * The JSON field "android" holds version strings; it stays null when the field is absent.
     */
    data class SwListResponse (
        var android: List<String>? = null
    )
}
