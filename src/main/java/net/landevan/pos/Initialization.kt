/*
 * Starts the point-of-sale runtime and fills in AppState fields for the rest of the app.
 * `initSentry` plants Timber log trees and trims the log folder on a background thread.
 * `setupWebView` runs on the UI thread. It inflates the main layout and configures the WebView to
 * serve bundled assets. When a posId exists, it starts PosServices, attaches a PosResponder and a
 * JavaScript bridge, then loads the frontend. The frontend URL carries device details, mode and
 * the enabled plugin list. `configure_XXX` asks for a numeric activation code, runs Nightly
 * configuration off the UI thread and restarts the app whatever the outcome.
 */
package net.landevan.pos

import android.app.AlertDialog
import android.net.Uri
import android.os.Build
import android.text.InputType
import android.view.View
import android.webkit.WebMessage
import android.webkit.WebView
import android.widget.EditText
import android.widget.Toast
import androidx.webkit.WebViewAssetLoader
import java.net.URLEncoder
import kotlin.concurrent.thread
import kotlin.system.exitProcess
import net.landevan.pos.common.Actions
import net.landevan.pos.common.Configuration
import net.landevan.pos.common.Nightly
import net.landevan.pos.common.PosServices
import net.landevan.pos.common.interfaces.IPosWebView
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.platform.DialogBuilder
import net.landevan.pos.common.utils.ErrorLogger
import net.landevan.pos.common.utils.FileLoggerTree
import net.landevan.pos.common.utils.LogBuffer
import net.landevan.pos.runtime.ui.FlowPOSJS
import net.landevan.pos.runtime.ui.LocalContentWebViewClient
import net.landevan.pos.runtime.ui.MyWebChromeClient
import net.landevan.pos.runtime.ui.PosResponder
import net.landevan.pos.state.AppState
import timber.log.Timber

object Initialization {

  /**
   * Set before the thread starts, so a second call returns at once even if the first thread later
   * failed to plant any tree.
   */
  private var sentryInitialized = false

  fun initSentry(appState: IState) {
    if (sentryInitialized)
      return
    sentryInitialized = true
    // Until this thread plants the trees, Timber messages logged elsewhere go to no tree.
    thread(name="mando-InitSentry") {
      try {
        val logdir = appState.context.getExternalFilesDir(null)
        // `getExternalFilesDir` returns null when shared storage is unavailable; then only the
        // error below is logged and no tree is planted, so that message itself reaches no tree.
        if (logdir != null) {
          if (!logdir.exists()) logdir.mkdirs()
          val logdir2 = logdir.absolutePath
          val fileTree = FileLoggerTree(logdir2, appState)
          Timber.plant(Timber.DebugTree())
          Timber.plant(fileTree)
          Timber.plant(LogBuffer)
          Timber.plant(ErrorLogger(appState))
          Timber.i("FileLogger initialized successfully at: ${logdir.absolutePath}")
          // Runs after the trees are planted, so anything it logs already reaches the file logger.
          Actions(appState).reclaimDiskSpace(logdir2, false)
        }
        else {
          Timber.e("Failed to get external storage directory for file logger.")
        }
      } catch (e: Exception) {
        Timber.e(e, "Error starting filelogger")
      }
    }
  }

  fun setupWebView(appState: AppState) {
    val activity = appState.activity!!
    // Every step touches views, so the whole block runs on the UI thread; any exception inside
    // ends in the dialog below, which exits the process.
    activity.runOnUiThread {
      val settings = appState.settings
      try {
        Timber.i("*** setContentView()")
        appState.activity!!.setContentView(R.layout.activity_main)

        Timber.i("*** webview")
        // The layout's view must be both an IPosWebView and a WebView; a mismatch throws
        // ClassCastException into the catch below.
        appState._webview = appState.activity!!.findViewById<View>(R.id.activity_main_webview) as IPosWebView
        val wv = appState._webview as WebView

        // Both prefixes map to the app's assets folder, so "/index.html" and "/assets/index.html"
        // resolve to the same asset "index.html".
        val assetLoader: WebViewAssetLoader = WebViewAssetLoader.Builder()
          .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(appState.context))
          .addPathHandler("/", WebViewAssetLoader.AssetsPathHandler(appState.context))
          .build()

        wv.webViewClient = LocalContentWebViewClient(assetLoader)
        wv.webChromeClient = MyWebChromeClient()

        wv.settings.javaScriptEnabled = true
        wv.settings.loadWithOverviewMode = true
        wv.settings.useWideViewPort = false
        wv.settings.builtInZoomControls = false
        wv.settings.displayZoomControls = false
        wv.settings.allowFileAccess = true
        wv.settings.allowFileAccessFromFileURLs = true
        wv.settings.allowUniversalAccessFromFileURLs = true
        wv.settings.setSupportZoom(false)
        wv.settings.domStorageEnabled = true

        wv.settings.databaseEnabled = true
        wv.settings.setGeolocationEnabled(true)
        wv.settings.userAgentString = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0"

        wv.isLongClickable = false
        wv.setOnLongClickListener { false }
        wv.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        wv.isScrollbarFadingEnabled = false
        wv.isHapticFeedbackEnabled = true

        // Without a posId only the view setup happens: no services, no bridge and no page load.
        if (settings.posId != null) {
          Timber.i("*** PosServices")
          // PosServices is created and started once per AppState and reused on later calls. The
          // PosResponder below is replaced each time, because it is bound to this WebView.
          if (appState._posServices == null) {
            val ps = PosServices(appState)
            ps.start()
            appState._posServices = ps
          }

          Timber.i("*** PosServices start")

          Timber.i("*** PosResponder")
          val pr = PosResponder(appState, wv)
          if (appState._posResponder != null) {
            Timber.e("--- PosResponder was not null during initialization")
            appState._posResponder = null
          }
          appState._posResponder = pr

          Timber.i("*** FlowPOSJS")
          // Exposed to page scripts as window.LandeVan; it takes effect on the next page load, so
          // it is added before loadUrl.
          wv.addJavascriptInterface(FlowPOSJS(appState), "LandeVan")

          Timber.i("*** load frontend")

          // A null `versionName` is sent as the text "null" through the string template below.
          val version = appState.activity!!.packageManager.getPackageInfo(appState.context.packageName, 0).versionName

          // The base list is always sent. The barcode flags and tenders below append further
          // entries, and the `contains` checks keep each payment plugin listed once even when
          // several tenders share a type.
          val plugins: MutableList<String> = mutableListOf(
            "Discount",
            "Bundle2",
            "SimplePricing",
            "PostSort",
            "Tax2",
            "TemplateReceipt",
            "CashierReport",
            "BarcodeProduct",
          )
          // Each barcode plugin is added only when its flag is exactly true; a null anywhere in
          // this chain leaves all four out.
          val landevan = settings.posData?.pos?.postype?.data?.landevan
          if (landevan?.barcode_customer == true)
            plugins.add("BarcodeCustomer")
          if (landevan?.barcode_stockmann == true)
            plugins.add("BarcodeStockmann")
          if (landevan?.barcode_intellipocket == true)
            plugins.add("BarcodeIntellipocket")
          if (landevan?.barcode_giftcard == true)
            plugins.add("BarcodeGiftcard")

          val list = settings.posData?.tenders ?: emptyList()
          for (tender in list) {
            // A "card" tender adds PaymentEft only when its eft flag is true; tender types not
            // listed here add nothing.
            when (tender.data?.tender_type) {
              "card" ->
                if (tender.data?.eft == true && !plugins.contains("PaymentEft"))
                  plugins.add("PaymentEft")

              "intellipocket_points" ->
                if (!plugins.contains("PaymentIntellipocket"))
                  plugins.add("PaymentIntellipocket")

              "epassi_integration" ->
                if (!plugins.contains("PaymentEpassi"))
                  plugins.add("PaymentEpassi")

              "mandogiftcard" ->
                if (!plugins.contains("PaymentGiftcard"))
                  plugins.add("PaymentGiftcard")

            }
          }

          // Falls back to "Dummy" when any link in the chain is null.
          val eftMode = settings.posData?.pos?.postype?.data?.posagent?.EFTMode ?: "Dummy"

          val map = mapOf(
            "android" to "1",
            "posId" to "${settings.posId}",
            "version" to "$version",
            "brand" to Build.BRAND,
            "model" to (UiHandler.getModel() ?: "unknown"),
            "serial" to (UiHandler.getSerialNumber() ?: "unknown"),
            "mode" to "release",
            "eftMode" to "$eftMode",
            "plugins" to plugins.joinToString(","),
          )

          // Values are URL-encoded but keys are not, and `mapOf` keeps the order above. For
          // example, the plugins entry "Discount,Bundle2" becomes "plugins=Discount%2CBundle2".
          val queryString = map.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
          val url = Configuration.uiUrl(appState) + "/index.html?" + queryString
          Timber.i("loadUrl: " + url)
          wv.loadUrl(url)
          // `loadUrl` only starts the load, so this message is posted right after the request is
          // issued, before the page has loaded.
          wv.postWebMessage(WebMessage("init"), Uri.EMPTY)
        }

      } catch (e: Exception) {
        Timber.e(e, "Error starting webview ${e.message}")
        // The dialog's only button ends the process with status 1.
        DialogBuilder.MessageDialog(
          activity = appState.activity!!,
          title = "MainActivity",
          message = "Sovellusta ei voi käynnistää virheen vuoksi. Kokeile käynnistää kassa uudelleen.",
          button = "OK",
          action = { exitProcess(1) }
        )
      }
    }
  }

  /**
   * Asks for a numeric activation code. Success, a false result and an exception each end in
   * `restartApp`; "Peru" exits with status 0. The dialog is not cancelable, so the back key cannot
   * dismiss it.
   */
  private fun configure_XXX(appState: AppState) {
    val activity = appState.activity!!
    val builder = AlertDialog.Builder(activity)
    val input = EditText(appState.activity!!)
    input.inputType = InputType.TYPE_CLASS_NUMBER
    builder.setTitle("Aktivointikoodi:")
      .setView(input)
      .setCancelable(false)
      .setPositiveButton("Ok") { _, _ ->
        thread(start = true, name = "mando-Configure") {
          try {
            val result = Nightly(appState).configure(input.text.toString())
            // A false result shows the same message as an exception below, then restarts; the
            // `return` skips the success path.
            if (!result) {
              appState.activity!!.runOnUiThread {
                Toast
                  .makeText(
                    appState.activity!!,
                    "Konfigurointi ei onnistunut. Tarkista koodi ja nettiyhteys",
                    Toast.LENGTH_LONG
                  )
                  .show()
                appState.activity!!.restartApp()
              }
              return@thread
            }
            appState.activity!!.runOnUiThread {
              Toast
                .makeText(appState.activity!!, "Parametrien lataus OK, uudelleenkäynnistys...", Toast.LENGTH_LONG)
                .show()
              appState.activity!!.restartApp()
            }
          } catch (e: Exception) {
            Timber.e(e, "Cannot configure!")
            appState.activity!!.runOnUiThread {
              Toast
                .makeText(
                  appState.activity!!,
                  "Konfigurointi ei onnistunut. Tarkista koodi ja nettiyhteys",
                  Toast.LENGTH_LONG
                )
                .show()
              appState.activity!!.restartApp()
            }
          }
        }
      }
      .setNegativeButton("Peru") { _, _ ->
        Timber.i("Dialog fail")
        exitProcess(0)
      }
    // Only creating and showing the dialog is moved to the UI thread; the builder and input field
    // are set up on the calling thread.
    appState.activity!!.runOnUiThread {
      val dialog = builder.create()
      dialog.show()
    }
  }

}
