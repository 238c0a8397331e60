/*
 * Builds a start screen on the POS activity where a six-digit activation code typed on a number
 * pad is passed to appState.configure. Buttons on the same screen open a remote-support app, open
 * the system wireless settings, run a connectivity check or refresh a diagnostics table.
 * createStartScreen must run first, because it sets the layout whose views every listener and
 * updateTable look up. The table is rebuilt from build constants, appState.settings and Android
 * settings on each refresh, and the network check reports the active transport in a toast.
 */
package net.landevan.pos.runtime

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.widget.Button
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import net.landevan.pos.BuildConfig
import net.landevan.pos.R
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.platform.PosActivity
import net.landevan.pos.runtime.ui.NumPad

import timber.log.Timber

object StartScreen {

    /**
     * Casting appState.activity to PosActivity throws if the activity is of another type;
     * setContentView comes first so that the findViewById calls below resolve against
     * activity_start.
     */
    fun createStartScreen(appState: IState) {
        val activity = appState.activity as PosActivity
        activity.setContentView(R.layout.activity_start)
        // Six spaced placeholders, the same text the listener below produces when no digit has
        // been entered.
        activity.findViewById<TextView>(R.id.activationCode).text = "_ _ _ _ _ _"
        val pad = activity.findViewById<NumPad>(R.id.numpad)
        pad.setOnNumPadClickListener(NumPad.NumPadClick(object : NumPad.NumPadClickListener {
            // nums holds every digit entered so far; at exactly six, e.g. [1,2,3,4,5,6], the code
            // "123456" goes to configure and the pad's stored digits are cleared so the next entry
            // starts empty.
            override fun onNumpadClicked(nums: ArrayList<Int>) {
                val msg = ArrayList<String>()
                for (n in nums) {
                    msg.add(n.toString())
                }
                if (msg.size == 6) {
                    val code = msg.joinToString(separator = "")
                    Timber.i("Activation code entered")
                    val ac = activity.findViewById<TextView>(R.id.activationCode)
                    // The display still shows all six digits afterwards, because msg was built
                    // before this clear.
                    pad.listener?.numbers?.clear()
                    appState.configure(code)
                }
               // Pads the shown code to six slots, e.g. [4,2] displays "4 2 _ _ _ _".
               while (msg.size < 6) {
                    msg.add("_")
                }
                activity.findViewById<TextView>(R.id.activationCode).text = msg.joinToString(separator = " ")
            }
        }))
        val btn_teamviewer: Button = activity.findViewById(R.id.teamviewer)
        btn_teamviewer.setOnClickListener {
            try {
                // The launch intent is null when that package is not installed; any exception from
                // starting it is only logged, so the tap has no visible effect.
                val launchIntent = activity.packageManager.getLaunchIntentForPackage("com.teamviewer.quicksupport.market")
                activity.startActivity(launchIntent)
            } catch (e: Exception) {
                Timber.e(e, "Error launching TeamViewer")
            }
        }

        activity.findViewById<Button>(R.id.network_settings).setOnClickListener {
            // Not wrapped in try, unlike the support button, so a failure to start this intent is
            // not caught here.
            activity.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        }

        activity.findViewById<Button>(R.id.test_network).setOnClickListener {
            testNetwork(activity)
        }

        activity.findViewById<Button>(R.id.update).setOnClickListener {
            updateTable(appState)
        }

        // Fills the table once at creation; the update button repeats the same rebuild on demand.
        updateTable(appState)
    }

    /**
     * Reads flags with a default of 0, so an unset value shows as "EI", and missing strings show
     * "N/A".
     */
    @SuppressLint("SetTextI18n")
    private fun updateTable(appState: IState) {
    val activity = appState.activity as PosActivity
    val developmentSettings = Settings.Secure.getInt(
            activity.contentResolver,
            Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
            0
        )
        val airplaneMode = Settings.Secure.getInt(
            activity.contentResolver,
            Settings.Global.AIRPLANE_MODE_ON,
            0
        )
        val deviceName = Settings.Secure.getString(
            activity.contentResolver,
            Settings.Global.DEVICE_NAME
        ) ?: "N/A"
        val androidName = Settings.Secure.getString(
            activity.contentResolver,
            "name"
        ) ?: "N/A"

        // Show parameters from Settings instance with fallback
        val settings = appState.settings
        // mutableMapOf keeps insertion order, so rows appear as listed; keys are unique, so a
        // repeated key yields one row at its first position, and the dashed entries serve as
        // section separator rows.
        val param = mutableMapOf(
            "APPLICATION_ID" to BuildConfig.APPLICATION_ID,
            "VERSION_NAME" to BuildConfig.VERSION_NAME,
            "VERSION_CODE" to BuildConfig.VERSION_CODE.toString(),
            "BUILD_TYPE" to BuildConfig.BUILD_TYPE,
            "FLAVOR" to BuildConfig.FLAVOR,
            "FLAVOR" to BuildConfig.FLAVOR,
            "KEHITTÄJÄTILA" to if (developmentSettings == 1) "KYLLÄ" else "EI",
            "LENTOTILA" to if (airplaneMode == 1) "KYLLÄ" else "EI",
            "NIMI" to androidName,
            "LAITENIMI" to deviceName,
            "------ PARAMETRIT --------" to "------------------------",
            "KASSA ID" to (settings.posId ?: "N/A"),
            "KASSA NIMI" to (settings.posName ?: "N/A"),
            "KASSA YRITYS" to (settings.posCompany ?: "N/A"),
            "EFT NIMI" to (settings.eftMode ?: "N/A"),
            "EFT DATA" to (settings.eftData ?: "N/A"),
            "TULOSTIN NIMI" to (settings.printerName ?: "N/A"),
            "TULOSTIN TYYPPI" to (settings.printerType ?: "N/A"),
            "KEITTIÖTULOSTIN NIMI" to (settings.kitchenPrinterName ?: "N/A"),
            "KEITTIÖTULOSTIN TYYPPI" to (settings.kitchenPrinterType ?: "N/A"),
            "KEITTIÖTULOSTIN NIMI 2" to (settings.kitchenPrinterName2 ?: "N/A"),
            "KEITTIÖTULOSTIN TYYPPI 2" to (settings.kitchenPrinterType2 ?: "N/A"),
            "KEITTIÖTULOSTIN NIMI 3" to (settings.kitchenPrinterName3 ?: "N/A"),
            "KEITTIÖTULOSTIN TYYPPI 3" to (settings.kitchenPrinterType3 ?: "N/A"),
            "ASIAKASNÄYTTÖ TYYPPI" to (settings.customerDisplayType ?: "N/A"),
            "ASIAKASNÄYTTÖ NIMI" to (settings.customerDisplayName ?: "N/A"),
            "------- LAITE ---------" to "------------------------",
            "BOARD" to Build.BOARD,
            "MODEL" to Build.MODEL,
            "SERIAL" to Build.SERIAL,
            "ID" to Build.ID,
            "BRAND" to Build.BRAND,
            "DISPLAY" to Build.DISPLAY,
            "PRODUCT" to Build.PRODUCT,
            "DEVICE" to Build.DEVICE,
            "MANUFACTURER" to Build.MANUFACTURER,
            "HARDWARE" to Build.HARDWARE,
            "USER" to Build.USER,
            "HOST" to Build.HOST,
            "TAGS" to Build.TAGS,
            "FINGERPRINT" to Build.FINGERPRINT,
            "TIME" to Build.TIME.toString(),
            "TYPE" to Build.TYPE,
            "INCREMENTAL" to Build.VERSION.INCREMENTAL,
            "ANDROID RELEASE" to Build.VERSION.RELEASE,
            "ANDROID SDK" to Build.VERSION.SDK_INT.toString(),
            "-------- PROPS --------" to "------------------------"
        )
        
        val tableLayout = activity.findViewById<TableLayout>(R.id.table)
        // Row 0 is the header and is kept; with 0 or 1 rows nothing is removed, otherwise all rows
        // after it go, so repeated refreshes do not stack rows.
        val rowCount = tableLayout.childCount
        
        // Remove existing dynamic rows, keeping only the header row
        if(rowCount > 1) {
            tableLayout.removeViews(1, rowCount - 1)
        }

        // Create rows for each property
        for (i in 0 until param.size) {
            // Inflating with the table as parent but attachToRoot false gives the row the table's
            // layout params, while addView below performs the actual attach.
            val tr = activity.layoutInflater.inflate(
                R.layout.table_row,
                tableLayout,
                false
            )

            val keyTextView = tr.findViewById<TextView>(R.id.key)
            val valueTextView = tr.findViewById<TextView>(R.id.value)

            // Keys and values iterate in the same map order, so index i pairs them correctly;
            // elementAt walks from the start each time.
            keyTextView.text = param.keys.elementAt(i)
            valueTextView.text = param.values.elementAt(i)

            // Set row background color
            tr.setBackgroundColor(
                if (i % 2 == 0) ContextCompat.getColor(activity, R.color.tableRowEven)
                else ContextCompat.getColor(activity, R.color.tableRowOdd)
            )

            // Rows alternate colours by index, so the first row (APPLICATION_ID) takes the even
            // colour.
            tableLayout.addView(tr)
        }
    }

    /**
     * A non-null result names the transport, e.g. "Verkkoyhteys toimii (WIFI)"; null gives the
     * no-connection message.
     */
    private fun testNetwork(ctx: Activity) {
        val network = isInternetAvailable(context = ctx as Context)
        if (network != null) {
            ctx.runOnUiThread {
                Toast.makeText(
                    ctx,
                    "Verkkoyhteys toimii ($network)",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        else {
            ctx.runOnUiThread {
                Toast.makeText(ctx, "Internet-yhteyttä ei ole", Toast.LENGTH_SHORT).show()
            }
        }
        return
    }

    /**
     * Returns null when there is no active network or no capabilities for it; otherwise the first
     * match wins in the order Wi-Fi, cellular, ethernet, so a network with both Wi-Fi and cellular
     * reports "WIFI", and any other transport gives "TUNTEMATON".
     */
    private fun isInternetAvailable(context: Context): String? {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val network = connectivityManager.activeNetwork ?: return null
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return null

        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ->
                "WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                "MOBIILIDATA"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ->
                "ETHERNET"
            else ->
                "TUNTEMATON"
        }
    }
}
