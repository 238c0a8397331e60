/*
 * Reduces a web view to reload, script-interface removal, destroy and a nullable Bitmap screenshot
 * that callers must check.
 */
package net.landevan.pos.common.interfaces

import android.graphics.Bitmap

interface IPosWebView {
    fun reload()
    fun removeJavascriptInterface(functionName: String)
    val screenshot: Bitmap?
    fun destroy()
}
