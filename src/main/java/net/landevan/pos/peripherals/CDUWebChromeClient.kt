/*
 * Chrome client for the customer-display WebView whose only override, the deprecated
 * three-argument console callback, does nothing.
 */
package net.landevan.pos.peripherals

import android.webkit.WebChromeClient

class CDUWebChromeClient : WebChromeClient() {
    @Deprecated("Deprecated in Java")
    override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
    }

}
