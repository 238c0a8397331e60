package net.landevan.pos.common

import android.content.Context
import android.content.SharedPreferences
import android.net.TrafficStats
import com.google.gson.Gson
import net.landevan.pos.common.data.PosData
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.platform.PosDatabase
import net.landevan.pos.common.platform.RemotePosDatabase
import net.landevan.poslib.RustPosDatabase
import okhttp3.Request
import timber.log.Timber

/**
 * The POS configuration: the hosts the app talks to (prefs that SettingsActivity edits) and the
 * parameters fetched from the back-end with the activation code or the POS id.
 */
object Configuration {
    const val PREFS = "net.landevan.pos_preferences"
    const val NOT_FOUND = "Kassaa ei löydy järjestelmästä"

    private fun prefs(state: IState): SharedPreferences =
        state.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun pref(state: IState, key: String, default: String): String =
        prefs(state).getString(key, null)?.takeIf { it.isNotEmpty() } ?: default

    fun apiUrl(state: IState): String = pref(state, "api_url", "https://www.acme.example").trimEnd('/')
    fun uiUrl(state: IState): String = pref(state, "ui_url", "https://appassets.androidplatform.net").trimEnd('/')
    fun backupUrl(state: IState): String = pref(state, "backup_url", "https://backup.example/backup").trimEnd('/')
    fun updateUrl(state: IState): String = pref(state, "update_url", "https://updates.landevan.example").trimEnd('/')

    /**
     * Loads the stored PRICING parameters into the settings. False when the POS has not been
     * activated yet (or the stored JSON can't be read).
     */
    fun initConfiguration(state: IState): Boolean {
        try {
            val settings = state.settings as? Settings
            settings?.hub2PrimaryAddr = prefs(state).getString("hub2_primary_addr", null)
            settings?.hub2BackupAddr = prefs(state).getString("hub2_backup_addr", null)
            val json = Settings.pricingAsString(state.database)
            if (json == null) {
                Timber.i("** database is empty")
                return false
            }
            val posData = Gson().fromJson(json, PosData::class.java) ?: return false
            state.settings.configure(posData)
            // A mobile POS keeps tables, orders and order numbers on the master found by discovery;
            // the rest stays in its own database file (parameters, counters, days)
            if (state.settings.posData.pos?.network_type == "mobile") {
                val remote = RemotePosDatabase(state, RustPosDatabase(state.context.getDatabasePath(PosDatabase.DATABASE_NAME).path))
                state.database.close()
                state.database = remote
            }
            Timber.i("** Configured POS ${state.settings.posId}")
            return true
        } catch (e: Exception) {
            Timber.i(e, "no settings")
        }
        return false
    }

    /**
     * Finds the POS of an activation code or POS id on the back-end and stores its parameters,
     * images and customers (Nightly.configure). Returns ("ok", posId) or ("error", message); when
     * the code is not found nothing is changed.
     */
    fun fetchConfiguration(code: String, state: IState): Pair<String, String> {
        try {
            TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())
            val client = state.httpClient
            val api = apiUrl(state)
            val request = Request.Builder().url("$api/api/pos/pricing/$code")
                .method("GET", null).tag("parameters").build()
            val js = client.newCall(request).execute().use { response ->
                val body = response.body!!.string()
                if (!response.isSuccessful) {
                    Timber.i("error response = $body")
                    return Pair("error", body.ifEmpty { "HTTP ${response.code}" })
                }
                body
            }
            val pos = Gson().fromJson(js, PosData::class.java)?.pos ?: return Pair("error", "Virheelliset parametrit")
            // the POS found: its parameters, images and customers are stored as the nightly refresh stores them
            if (!Nightly(state).configure(pos.id ?: code)) return Pair("error", "Virheelliset parametrit")
            return Pair("ok", pos.id ?: code)
        } catch (e: Exception) {
            Timber.e(e, "fetchConfiguration")
            return Pair("error", e.message ?: e.toString())
        }
    }
}
