/*
 * Chrome client whose legacy console-message callback ignores every message the page logs.
 */
package net.landevan.pos

import android.webkit.WebChromeClient

class CDUWebChromeClient : WebChromeClient() {
    @Deprecated("Deprecated in Java")
    override fun onConsoleMessage(message: String, lineNumber: Int, sourceID: String) {
    }
}
