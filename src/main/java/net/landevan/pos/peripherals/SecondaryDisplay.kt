/*
 * A Presentation shown on a second display that hosts a WebView loading the bundled
 * customer-display page from app assets. onCreate inflates the layout, configures the WebView,
 * exposes this object to page script, and loads the page with the POS id. Script can call log,
 * request and ShowToast. request answers with pricing data through send, which posts to the page
 * on the UI thread through the Handler created in onCreate. send does nothing before onCreate has
 * run.
 */
package net.landevan.pos.peripherals

import android.app.Presentation
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebMessage
import android.webkit.WebSettings
import android.widget.Toast

import androidx.webkit.WebViewAssetLoader

import com.google.gson.Gson

import net.landevan.pos.R
import net.landevan.pos.common.Settings
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.runtime.ui.LocalContentWebViewClient
import net.landevan.pos.runtime.ui.MyWebView

import timber.log.Timber

class SecondaryDisplay(val appState: IState, outerContext: Context, display: Display) :
    Presentation(outerContext, display) {
    /**
     * Created in onCreate on the UI thread; JavaScript interface methods run on a WebView
     * background thread, so send hops back through it.
     */
    private var uiHandler: Handler? = null

    /**
     * Looked up on every access, so it is only valid after setContentView in onCreate.
     */
    private val customerDisplayWebView: MyWebView
        get() = findViewById(R.id.customerdisplay_webview)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.customerdisplay_main)

        val cduWebView = customerDisplayWebView
        uiHandler = Handler()

        // load content from assets
        val assetLoader = WebViewAssetLoader.Builder()
            .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(appState.context))
            .addPathHandler("/", WebViewAssetLoader.AssetsPathHandler(appState.context))
            .build()

        window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        cduWebView.webViewClient = LocalContentWebViewClient(assetLoader)
        cduWebView.webChromeClient = CDUWebChromeClient()
        cduWebView.settings.javaScriptEnabled = true
        cduWebView.settings.loadWithOverviewMode = true
        cduWebView.settings.useWideViewPort = true
        cduWebView.settings.setSupportZoom(true)
        cduWebView.settings.builtInZoomControls = true
        cduWebView.settings.displayZoomControls = false
        cduWebView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        cduWebView.settings.allowFileAccess = true
        cduWebView.settings.allowFileAccessFromFileURLs = true
        cduWebView.settings.allowUniversalAccessFromFileURLs = true
        // This later call wins over the earlier setSupportZoom(true), so zoom support ends up off.
        cduWebView.settings.setSupportZoom(false)
        cduWebView.settings.domStorageEnabled = true
        cduWebView.settings.databaseEnabled = true
        cduWebView.settings.setGeolocationEnabled(true)
        cduWebView.settings.userAgentString =
            "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0"

        cduWebView.setLongClickable(false)
        cduWebView.setOnLongClickListener { v ->
            false
        }

        cduWebView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        cduWebView.isScrollbarFadingEnabled = false
        cduWebView.isVerticalScrollBarEnabled = false
        cduWebView.isHorizontalScrollBarEnabled = false

        // Exposes log, request and ShowToast to page script as LandeVan.
        cduWebView.addJavascriptInterface(
            this, "LandeVan")
        Timber.i("*** load frontend")
        // Uses the asset loader's domain so the request is served from assets; posId is passed in
        // the query string.
        val url = "https://appassets.androidplatform.net/customerdisplay/index.html?url=android&posId=" + appState.settings.posId
        Timber.i("webcdu loadUrl: $url")
        cduWebView.loadUrl(url)
    }

    @JavascriptInterface
    public fun log(data: String) : Unit {
        Timber.i("JS: $data")
    }

    @JavascriptInterface
    public fun request(data: String) : Unit {
        // The data argument is ignored; the reply is a JSON object with op "parameters" and the
        // pricing string from the database as data.
        val params = HashMap<String,String?>()
        params.put("op","parameters")
        params.put("data", Settings.pricingAsString(appState.getDatabase()))
        val toSend = Gson().toJson(params)
        send(toSend)
    }

    @JavascriptInterface
    public fun ShowToast(toast: String) {
        // Uses the Presentation's context, so the toast belongs to this display's window.
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
    }

    /**
     * Delivers msg to the page as a WebMessage on the UI thread; failures are only logged.
     */
    fun send(msg:String) {
        uiHandler?.post {
            try {
                customerDisplayWebView.postWebMessage(WebMessage(msg), Uri.EMPTY)
            } catch(ex: Exception) {
                Timber.e(ex, "error in CDU JS")
            }
        }
    }
}
