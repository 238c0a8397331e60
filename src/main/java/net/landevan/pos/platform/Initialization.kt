/*
 * Brings the point-of-sale app up on Android: logging and Sentry error reporting, a check for
 * stored settings, and the full-screen WebView that hosts the web frontend. initSentry is guarded
 * by a flag so its body runs once. setupWebView first calls checkConfiguration, which applies the
 * newest PRICING parameters row from the database to appState.settings; when none is usable it
 * opens the activation-code dialog in configure instead. Once configured, the WebView is set to
 * serve bundled assets, PosServices, PosResponder and the FlowPOSJS bridge are created and stored
 * on appState, and the frontend page is loaded. Startup errors show a dialog whose OK button ends
 * the process.
 */
package net.landevan.pos.platform

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Environment
import android.text.InputType
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.widget.EditText
import android.widget.Toast

import androidx.webkit.WebViewAssetLoader

import com.google.gson.Gson

import io.sentry.android.core.SentryAndroid
import io.sentry.core.Sentry
import io.sentry.core.SentryLevel

import java.io.File

import kotlin.concurrent.thread
import kotlin.system.exitProcess

import net.landevan.pos.AppState
import net.landevan.pos.IState
import net.landevan.pos.Nightly
import net.landevan.pos.PosServices
import net.landevan.pos.R
import net.landevan.pos.data.PosData
import net.landevan.pos.runtime.ui.FlowPOSJS
import net.landevan.pos.runtime.ui.LocalContentWebViewClient
import net.landevan.pos.runtime.ui.MyWebChromeClient
import net.landevan.pos.runtime.ui.MyWebView
import net.landevan.pos.runtime.ui.PosResponder
import net.landevan.pos.utils.ErrorLogger
import net.landevan.pos.utils.FileLoggerTree
import net.landevan.pos.utils.LogBuffer

import timber.log.Timber

object Initialization {
    
    /**
     * Set before any work starts, so a second call returns at once even while the first call's
     * logging thread is still running.
     */
    var sentryInitialized = false

    fun initSentry(appState: IState) {

        // Only once
        if (sentryInitialized) {
            return
        }
        sentryInitialized = true

        // Setup timber logging
        thread(name="mando-InitSentry") {
            try {
                // Log files go under the app's folder on external storage; mkdirs creates any
                // missing parent folders and only returns false when the folder already exists.
                val logdir = File(Environment.getExternalStorageDirectory().absolutePath, "Android/data/net.landevan.pos")
                logdir.mkdirs()


                // After these four plants, each Timber call reaches logcat, the log file, the
                // in-memory LogBuffer and ErrorLogger; an exception from the folder or the file
                // logger skips all four plants.
                val fileLoggerTree : Timber.Tree = FileLoggerTree(logdir.absolutePath)
                Timber.plant(Timber.DebugTree())
                Timber.plant(fileLoggerTree)
                Timber.plant(LogBuffer)
                Timber.plant(ErrorLogger(appState))

            } catch (e: Exception) {
                Timber.e(e, "Error starting filelogger")
            }
            Timber.i("test")
        }

        // Runs on the calling thread, in parallel with the logging thread above. ANR detection and
        // all automatic breadcrumbs are turned on, events are marked production, and
        // SentryTimberIntegration is given the WARNING and LOG levels.
        SentryAndroid.init(appState.context) { options ->
            options.isAnrEnabled = true
            options.enableAllAutoBreadcrumbs(true)
            options.environment = "production"
            options.addIntegration(SentryTimberIntegration(SentryLevel.WARNING, SentryLevel.LOG))
        }
   }

    /**
     * Needs appState.activity to be set, since each step dereferences it with !!. When no usable
     * settings are stored it shows the activation dialog and returns, so nothing below runs; the
     * app restarts once that dialog's work finishes.
     */
    fun setupWebView(appState: AppState) {

        try {
            Timber.i("*** setContentView()")
    
            // The layout has to be inflated before findViewById below can find the WebView.
            appState.activity!!.setContentView(R.layout.activity_main)

            Timber.i("*** checkConfiguration()")
            // Besides loading settings, this call may replace appState.database, so it has to run
            // before anything that queries the database.
            if (!checkConfiguration(appState)) {
                // setup database with code
                Timber.i("*** configure")
                configure(appState)
                return
            }



            val inputManager = appState.activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)

            try {
                // sentry
                Sentry.configureScope { scope ->
                    scope.setTag("pos.id", appState.settings.posId ?: "unknown")
                    scope.setTag("pos.name", appState.settings.posName ?: "unknown")
                    scope.setTag("pos.company", appState.settings.posCompany ?: "unknown")
                    scope.setTag("eft.name", appState.settings.eftMode ?: "unknown")
                    scope.setTag("eft.data", appState.settings.eftData ?: "unknown")
                    scope.setTag("printer.name", appState.settings.printerName ?: "unknown")
                    scope.setTag("printer.type", appState.settings.printerType ?: "unknown")

                }
            } catch (e: Exception) {
                Timber.e(e, "Cannot configure sentry scope")
            }

            // The layout extends behind the status and navigation bars, both bars are hidden, and
            // sticky immersive mode lets a swipe show them briefly before they hide again.
            var newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            newUiOptions = newUiOptions or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            newUiOptions = newUiOptions or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            newUiOptions = newUiOptions or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            newUiOptions = newUiOptions or View.SYSTEM_UI_FLAG_FULLSCREEN
            newUiOptions = newUiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

            Timber.i("*** fullscreen")
            appState.activity!!.window.decorView.systemUiVisibility = newUiOptions

            Timber.i("*** webview")
            // The view is stored in the backing field _webview; the webView accessor used next and
            // later in this method reads it.
            appState._webview = appState.activity!!.findViewById<View>(R.id.activity_main_webview) as MyWebView
            appState.webView!!.also { webView ->

                val assetLoader = WebViewAssetLoader.Builder()
                    .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(appState.context))
                    .addPathHandler("/", WebViewAssetLoader.AssetsPathHandler(appState.context))
                    .build()

                // Both /assets/ and the root path map to the APK assets folder, so /index.html on
                // the loader's domain is served from assets/index.html; LocalContentWebViewClient
                // receives the loader to answer requests.
                webView.webViewClient = LocalContentWebViewClient(assetLoader)

                webView.webChromeClient = MyWebChromeClient()

                // JavaScript lets the page run and call the LandeVan interface added below; pages
                // loaded from file URLs cannot read other files or other origins.
                webView.settings.javaScriptEnabled = true
                webView.settings.loadWithOverviewMode = true
                webView.settings.useWideViewPort = true
                webView.settings.builtInZoomControls = true
                webView.settings.displayZoomControls = false
                webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
                webView.settings.allowFileAccess = true
                webView.settings.allowFileAccessFromFileURLs = false
                webView.settings.allowUniversalAccessFromFileURLs = false
                webView.settings.setSupportZoom(false)
                webView.settings.domStorageEnabled = true
                webView.settings.databaseEnabled = true
                webView.settings.setGeolocationEnabled(true)
                webView.settings.setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0")
                webView.setLongClickable(false)
                webView.setOnLongClickListener { false }
                webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY 
                webView.isScrollbarFadingEnabled = false
                webView.isHapticFeedbackEnabled = true
            }
        } catch (e: Exception) {
            // Any exception while building the view ends setup here with the fatal dialog; the
            // services below are not started.
            Timber.e("Error starting webview " + e.message)

            showStartError(appState)
            return
        }


        try {
            // start the only page
            if (appState.settings.posId != null) {
                // start pos services
                Timber.i("*** PosServices")

                // An existing PosServices is stopped before being replaced, so two instances do
                // not run at the same time.
                if (appState._posServices != null)
                {
                    Timber.e("--- PosServices was not null during initialization")
                    appState._posServices!!.stop()
                    appState._posServices = null
                }

                val posServices = PosServices(appState)

                Timber.i("*** PosServices start")
                posServices.start()

                Timber.i("*** PosResponder")
                // The responder is bound to the WebView configured above.
                val posResponder = PosResponder(appState, appState.webView!!)

                if (appState._posResponder != null) {
                    Timber.e("--- PosResponder was not null during initialization")
                    appState._posResponder = null
                }
                appState._posResponder = posResponder

                Timber.i("*** FlowPOSJS")
                val posjs = FlowPOSJS(appState)

                // Services are stored on appState only after the responder and the JavaScript
                // bridge have been created.
                appState._posServices = posServices

                // The interface is added before loadUrl so the page can reach "LandeVan" on its
                // first load.
                appState.webView!!.addJavascriptInterface(posjs, "LandeVan")

                Timber.i("*** load frontend")
                // The page gets the app's versionName and posId in its query string; for example
                // posId 7 and version 2.1 give ?android=1&posId=7&version=2.1.
                val pInfo = appState.activity!!.packageManager.getPackageInfo(appState.context.packageName, 0)
                val version = pInfo.versionName

                val url =  "https://" + "/appassets.androidplatform.net" + "/index.html?android=1&posId=" + appState.settings.posId + "&version=" + version
                Timber.i("loadUrl: $url")
                appState.webView!!.loadUrl(url)
            }
        }
        catch(e : Exception)
        {
            // Covers failures while starting services, building the bridge or loading the page.
            Timber.e(e, "Error starting webview app")

            showStartError(appState)
        }
    }

    /**
     * Builds and shows the dialog directly, so it has to be called from the UI thread; OK ends the
     * process with status 1.
     */
    private fun showStartError(appState: AppState) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(appState.activity!!)
        builder.setTitle("MainActivity")
        builder.setMessage("Sovellusta ei voi käynnistää virheen vuoksi. Kokeile käynnistää kassa uudelleen.")
        builder.setPositiveButton("OK",
            DialogInterface.OnClickListener { dialog, which ->
                exitProcess(1)
            }
        )
        builder.show()
    }

        // on fail
    private fun configure(appState: AppState) {

        // Asks for a numeric activation code in a dialog that cannot be dismissed with back or an
        // outside tap.
        val dialogBuilder = AlertDialog.Builder(appState.activity!!)

        val input = EditText(appState.activity!!)
        input.setInputType(InputType.TYPE_CLASS_NUMBER)

        dialogBuilder.setTitle("Aktivointikoodi:")
            .setView(input)
            .setCancelable(false)
            .setPositiveButton(
                "Ok",
                DialogInterface.OnClickListener { dialog, id ->

                    thread(name="mando-Configure") {
                        try {
                            // Nightly.configure runs off the UI thread. Every outcome (true, false
                            // or an exception) shows a toast on the UI thread and restarts the
                            // app, and after the restart checkConfiguration decides again whether
                            // settings exist.
                            if (!Nightly(appState).configure(input.getText().toString())) {
                                appState.activity!!.runOnUiThread {
                                    Toast.makeText(
                                        appState.activity!!,
                                        "Konfigurointi ei onnistunut. Tarkista koodi ja nettiyhteys",
                                        Toast.LENGTH_LONG
                                    )
                                        .show()
                                    appState.activity!!.restartApp()
                                }
                            } else {
                                appState.activity!!.runOnUiThread {
                                    Toast.makeText(
                                        appState.activity!!,
                                        "Parametrien lataus OK, uudelleenkäynnistys...",
                                        Toast.LENGTH_LONG
                                    ).show()

                                    appState.activity!!.restartApp()
                                }
                            }
                        } catch(e : Exception) {
                            Timber.e(e, "Cannot configure!")

                            appState.activity!!.runOnUiThread {
                                Toast.makeText(
                                    appState.activity!!,
                                    "Konfigurointi ei onnistunut. Tarkista koodi ja nettiyhteys",
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                                appState.activity!!.restartApp()
                            }
                        }
                    }
                })

            // negative button text and action
            .setNegativeButton("Peru", DialogInterface.OnClickListener { dialog, id ->
                Timber.i("Dialog fail")
                // Cancelling ends the process with status 0.
                exitProcess(0)
            })

            // create dialog box

        appState.activity!!.runOnUiThread {
            // runOnUiThread lets configure be called from any thread; on the UI thread the block
            // runs at once.
            dialogBuilder.create().show()
        }
    }

    /**
     * Returns true only when the newest PRICING row parses into PosData and has been applied to
     * appState.settings. An empty result, a null parse or any exception, including a null database
     * or a non-string Json value, gives false.
     */
    fun checkConfiguration(appState: IState) : Boolean {

        // check sqlitedatabase data
        // check for settings
        // if found, load settings to appState.settings
        try {
            val gson = Gson()

            // Sorting by time descending with limit 1 picks the most recent parameters, so older
            // rows are ignored.
            val list = appState.database!!.queryWithResultList("select * from parameters where type='PRICING' order by time desc limit 1")
            if (list.size == 0)
            {
                Timber.i("** database is empty")
                return false
            }

            Timber.i("** Found settings from database")
            val json = list[0]["Json"] as String
            // Gson returns null for empty input, which is handled by the else branch below.
            val posData = gson.fromJson(json, PosData::class.java)

            if (posData != null)
            {
                Timber.i("** Settings json parsed ok")
                
                appState.settings.configure(posData)

                // For the "mobile" network type the local database is closed and replaced by
                // RemotePosDatabase, so later queries through appState.database go to that object;
                // any other value keeps the current database.
                when(appState.settings.posData?.pos?.network_type)
                {
                    "mobile" -> {
                        appState.database?.close()
                        appState.database = RemotePosDatabase(appState, null)
                    }
                }
                return true

            }else{
                Timber.i("** Did not parse posdata")
            }

        } catch (e: Exception) {
            Timber.i(e, "no settings")
        }
        

        return false
    }

}
