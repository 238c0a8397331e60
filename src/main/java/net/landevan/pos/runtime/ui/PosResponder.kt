/*
 * Implements IPosResponder by turning each PosEvent into JSON with Gson and posting it to the
 * WebView's page as a web message. The posting runs on the activity's UI thread, so callers on
 * worker threads can send events.
 */
package net.landevan.pos.runtime.ui

import android.net.Uri
import android.webkit.WebMessage
import android.webkit.WebView
import android.widget.Toast
import com.google.gson.Gson
import net.landevan.pos.common.data.IPosResponder
import net.landevan.pos.common.data.PosEvent
import net.landevan.pos.common.data.PosEventName
import net.landevan.pos.common.interfaces.IState
import timber.log.Timber

class PosResponder(private val appState: IState, private val myWebView: WebView) : IPosResponder {
    private val gson = Gson()

    override fun send(event: PosEvent, disable_debug: Boolean) {
        // Without an activity there is no UI thread to post on, so the event is dropped and a
        // toast is shown through the context.
        if (appState.activity == null) {
            Timber.e("Failed to send event: Activity is null")
            Toast.makeText(appState.context, "Failed to send event: Activity is null", Toast.LENGTH_SHORT).show()
            return
        }

        val x = appState.activity!!
        // WebView methods must be called on the UI thread, and senders may be on background
        // threads.
        x.runOnUiThread {

            val js = gson.toJson(event)
            // Debug logging can be turned off per call; status and json_request events are never
            // logged, and other JSON is cut to 128 characters.
            if (!disable_debug && (event.ev != PosEventName.status) && (event.ev != PosEventName.json_request)) {
                if (js.length > 128) {
                    Timber.d("To JS: ${js.substring(0, 128)}")
                } else
                    Timber.d("To JS: $js")
            }
            // Posts the JSON text as a message to the page's main frame.
            @Suppress("DEPRECATION")
            myWebView.postWebMessage(WebMessage(js), Uri.EMPTY)
        }
    }
}
