/*
 * Gives shared components one handle on the whole app: the swappable database, settings, network
 * and HTTP services, the Android context, and callbacks into the web UI. activity and mq are
 * nullable, so each caller must choose between a safe call and !!.
 */
package net.landevan.pos

import android.content.Context
import net.landevan.pos.runtime.MainActivity
import net.landevan.pos.runtime.Mq
import net.landevan.pos.runtime.ui.PosResponder
import okhttp3.OkHttpClient

interface IState {
    var database : IPosDatabase
    val settings : Settings
    var master: String
    val posServices : PosServices
    val posServer : PosServer
    val posNetwork: PosNetwork
    val httpClient: OkHttpClient

    val context : Context
    val activity : MainActivity?
    val mq : Mq?
    val externalStorageDirectory : String

    /**
     * Holds the latitude and longitude as a pair, which is read through this property and changed
     * only through setLocation.
     */
    val location: Pair<Double, Double>
    fun setLocation(latitude: Double, longitude: Double)

    fun _getPosResponder() : PosResponder

    fun posGetInfo()
    fun posJson(js: String)
    fun posMessage(action: String, key: String, val1: String): Boolean
    fun reloadWebView()
    fun posScreenshot(type: String): ByteArray
    fun reportStatus()
    fun reconfigure()
}
