/*
 * Writes page console messages to the info log, ignoring line number and source.
 */
package net.landevan.pos.runtime.ui

import android.webkit.WebChromeClient
import timber.log.Timber

class MyWebChromeClient : WebChromeClient() {
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
        Timber.i("CONSOLE: $message")
    }
}
