/*
 * Customer screen on a secondary display: a WebView loads a page bundled in app assets and talks
 * with it both ways. The page calls the methods exposed under the LandeVan name, and replies go
 * back through send, which depends on the handler that onCreate creates.
 */
package net.landevan.pos

import android.app.Presentation
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.widget.Toast
import androidx.webkit.WebViewAssetLoader
import com.google.gson.Gson
import java.net.URLEncoder
import net.landevan.pos.runtime.ui.LocalContentWebViewClient
import net.landevan.pos.runtime.ui.MyWebView
import timber.log.Timber

@Suppress("unused")
class SecondaryDisplay(val appState: IState, outerContext: Context?, display: Display?) :
    Presentation(outerContext, display) {
  /**
   * Looked up on every access, so it is valid only after setContentView in onCreate.
   */
  private val myWebView: MyWebView
    get() = findViewById(R.id.customerdisplay_webview)

  private var uiHandler: Handler? = null

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.customerdisplay_main)

    val myWebView = myWebView
    // Bound to the thread running onCreate, the main thread, so send can move WebView calls there
    // from the JavaScript bridge thread.
    uiHandler = Handler()

    // Both the /assets/ prefix and the root path serve files from the app's assets.
    val loader = WebViewAssetLoader.Builder()
            .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(appState.context!!))
            .addPathHandler("/", WebViewAssetLoader.AssetsPathHandler(appState.context!!))
            .build()

    window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    myWebView!!.webViewClient = LocalContentWebViewClient(loader)
    myWebView.webChromeClient = CDUWebChromeClient()
    myWebView.settings.javaScriptEnabled = true
    myWebView.settings.loadWithOverviewMode = true
    myWebView.settings.useWideViewPort = true
    myWebView.settings.setSupportZoom(true)
    myWebView.settings.builtInZoomControls = true
    myWebView.settings.displayZoomControls = false
    myWebView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
    myWebView.settings.allowFileAccess = true
    myWebView.settings.allowFileAccessFromFileURLs = true
    myWebView.settings.allowUniversalAccessFromFileURLs = true
    // This later call overrides the earlier setSupportZoom(true), so zoom ends up off.
    myWebView.settings.setSupportZoom(false)
    myWebView.settings.domStorageEnabled = true
    myWebView.settings.databaseEnabled = true
    myWebView.settings.setGeolocationEnabled(true)
    myWebView.settings.userAgentString = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0"
    myWebView.isLongClickable =false
    myWebView.setOnLongClickListener({ v -> return@setOnLongClickListener false })
    myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
    myWebView.isScrollbarFadingEnabled=false
    myWebView.isVerticalScrollBarEnabled=false
    myWebView.isHorizontalScrollBarEnabled=false

    // So the page can call into this class from JS
    myWebView.addJavascriptInterface(this, "LandeVan")

    Timber.i("*** load frontend")
    // For posId 3 the URL ends with &posId=3.
    val url = "https:///appassets.androidplatform.net/customerdisplay/index.html?url=android&posId=" + appState.settings.posId

    Timber.i("webcdu loadUrl: $url")
    myWebView.loadUrl(url)
  }

  @JavascriptInterface
  fun log(data: String) {
    Timber.i("JS: $data");
  }

  @JavascriptInterface
  fun request(data: String) {
    val reply: MutableMap<String, Any> = HashMap()

    // The reply has the shape {"op":"parameters","data":...}, with the database parameters
    // serialized by Gson.
    reply["op"] = "parameters"
    reply["data"] = appState.database!!.parameters;

    val gson = Gson()
    val msg = gson.toJson(reply)

    send(msg)
  }

  @JavascriptInterface
  fun ShowToast(toast: String) {
    Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
  }


  fun send(msg: String) {
    if (uiHandler != null) {
      // Bridge methods run off the main thread, and the WebView must be called on its own thread,
      // so the script is posted to uiHandler.
      uiHandler!!.post {
        try {
          // URL-encoding keeps quotes from breaking the single-quoted JS string, so {"op":"x"}
          // arrives as %7B%22op%22%3A%22x%22%7D and the receiver must decode it.
          val x = "javascript:window.LandeVanReceiver('" + URLEncoder.encode(msg, "UTF-8") + "')"
          myWebView.evaluateJavascript(x) {}
        } catch (e: Exception) {
          Timber.e(e, "error in CDU JS")
        }
      }
    }
  }
}
