/*
 * Implements IState as the app-wide access point. It joins the activity, web view, responder and
 * services object with a BackgroundState that holds the database, settings, message queue, network
 * and server. The database, settings and queue getters throw until bgState is set, while the other
 * delegating getters return null or defaults. UI work such as toasts, reloads and web view
 * teardown is posted to the activity's UI thread. clear drops the activity and UI references,
 * after which getContext and getDatabasePath throw, while most other activity-dependent calls
 * return false, null or do nothing.
 */
package net.landevan.pos.state

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.widget.Toast
import java.io.ByteArrayOutputStream
import java.io.File
import net.landevan.pos.BuildConfig
import net.landevan.pos.PosNetwork
import net.landevan.pos.SystemStuff
import net.landevan.pos.UiHandler
import net.landevan.pos.common.PosServices
import net.landevan.pos.common.Settings
import net.landevan.pos.common.data.PosEvent
import net.landevan.pos.common.interfaces.IPosDatabase
import net.landevan.pos.common.interfaces.IPosServer
import net.landevan.pos.common.interfaces.IPosWebView
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.platform.PosActivity
import net.landevan.pos.messagebus.MessageBus
import net.landevan.pos.runtime.Mq
import net.landevan.pos.runtime.ui.PosResponder
import net.landevan.pos.state.BackgroundState
import okhttp3.OkHttpClient
import timber.log.Timber

class AppState (private var _activity: PosActivity?): IState {
    /**
     * Kept only in memory on this object, not in bgState or settings.
     */
    private var tablesOffline: Boolean = false
    override fun getTablesOffline(): Boolean = tablesOffline
    override fun setTablesOffline(offline: Boolean) { tablesOffline = offline }

    /**
     * Read-only view of _webview, which is assigned from outside because that field is public.
     */
    val webView: IPosWebView?
        get() = _webview

    /**
     * Assigned from outside after construction; until then, getHttpClient throws and other
     * delegating calls throw, return null or fall back to defaults.
     */
    var bgState: BackgroundState? = null
    override fun getPosNetwork(): PosNetwork? { return bgState?.posNetwork }

    var _posResponder: PosResponder? = null
    var _webview: IPosWebView? = null
    var _posServices: PosServices? = null
    override fun _getPosResponder(): PosResponder? { return _posResponder }

    override fun getMq(): Mq { return bgState?.mq ?: throw Exception("bgState not initialized yet") }
    override fun getDatabase(): IPosDatabase { return bgState?.database ?: throw Exception("bgState not initialized yet") }
    override fun getSettings(): Settings { return bgState?.settings ?: throw Exception("bgState not initialized yet") }

    override fun setDatabase(db: IPosDatabase) {}
    override fun getExternalStorageDirectory(): String {
        return Environment.getExternalStorageDirectory().absolutePath
    }

    fun getDatabasePath(name: String): File {
        return _activity!!.getDatabasePath(name)
    }

    override fun getContext(): Context {
        return _activity!!
    }

    override fun getActivity(): net.landevan.pos.common.platform.PosActivity? {
        return _activity
    }

    override fun getPosServices(): PosServices? {
        return _posServices
    }

    override fun getPosServer(): IPosServer? {
        return bgState?.posServer
    }

    override fun getHttpClient(): OkHttpClient {
        return bgState!!._client
    }

    /**
     * Returns true only when the services object exists and the call did not throw. A null
     * _posResponder makes the !! throw, which is caught and logged, so the result is false.
     */
    override fun posMessage(type: String, title: String, content: String): Boolean {
        try {
            if (_posServices != null) {
                _posServices!!.posMessageTextInternal(_posResponder!!, type, title, content)
                return true
            }
        }
        catch (e:Exception) {
            Timber.e(e,"cannot send posmessagetext")
        }
        return false
    }

    /**
     * A toast on the activity, for messages that have no page to show them (the start screen).
     */
    fun posToast(title: String, content: String): Boolean {
        // Returns false without showing anything once the activity is gone, for example after
        // clear.
        val a = _activity ?: return false
        a.runOnUiThread { Toast.makeText(a, "$title: $content", Toast.LENGTH_LONG).show() }
        return true
    }

    override fun posJson(cmd: PosEvent) {
        _posResponder?.send(cmd)
    }

    override fun posScreenshot(type: String?): ByteArray? {
        val s2 = webView?.screenshot
        if (s2 == null)
            return null

        val baos = ByteArrayOutputStream()
        var quality = 100
        var ft = Bitmap.CompressFormat.JPEG
        // Examples: null or any other prefix gives JPEG at quality 100, "JPEG/80" gives JPEG at
        // quality 80, and "PNG" gives PNG, for which Bitmap.compress ignores quality.
        if (type != null) {
            if (type.startsWith("JPEG"))
                quality = type.split('/')[1].toInt()
            if (type.startsWith("PNG"))
                ft = Bitmap.CompressFormat.PNG
        }

        s2.compress(ft,quality,baos)
        return baos.toByteArray()
    }

    override fun posGetInfo() {
        // When the services object is null, the safe call skips its arguments, so the responder is
        // not checked. Otherwise a null responder throws to the caller, whereas reportStatus
        // swallows the same exception.
        getPosServices()?.getInfo(null, _getPosResponder()!!)
    }

    override fun getMaster(): String? { return bgState?.master }
    override fun setMaster(ip: String?) { bgState?.master = ip }
    override fun reconfigure() { bgState?.reconfigure() }

    override fun reportStatus() {
        try {
            getPosServices()?.getStatus(null, _getPosResponder()!!)
        }
        catch (e:Exception) {}
    }

    override fun reloadWebView() {
        if (_activity != null) {
            _activity!!.runOnUiThread {
                webView?.reload()
            }

        }
    }

    override
    fun getLocation(): Pair<Double,Double> {
        // A missing bgState and a null location from it both give (0.0, 0.0).
        return if (bgState != null) { bgState!!.getLocation() ?: Pair(0.0,0.0)}
        else Pair(0.0,0.0)
    }

    override
    fun setLocation(latitude: Double, longitude: Double) {
        bgState?.setLocation(latitude, longitude)
    }

    override fun restartApp() {
        getActivity()?.restartApp()
    }

    override fun quitApp() {
        getActivity()?.quitApp()
    }

    override fun getAppId(): String {
        return BuildConfig.APPLICATION_ID
    }

    override fun getFlavor(): String {
        return BuildConfig.FLAVOR
    }

    override fun getBuildCode(): Int = BuildConfig.VERSION_CODE

    @Suppress("DEPRECATION")
    override fun getSerialNumber(): String = UiHandler.getSerialNumber() ?: Build.SERIAL

    override fun getMessageBus(): MessageBus? = bgState?.messageBus

    override fun openCashDrawer() { UiHandler.openCashDrawer() }

    override fun destroyWebView() {
        // _webview is read when the posted block runs on the UI thread, not when this call is
        // made.
        _activity?.runOnUiThread { _webview?.destroy() }
    }

    override fun deviceShutdown() { SystemStuff.shutdown() }
    override fun deviceRestart() { SystemStuff.restart() }

    override fun configure(code: String) { bgState?.configure(code) }

    /**
     * Leaves bgState and tablesOffline set, so the background-backed getters keep working after
     * the UI references are dropped.
     */
    fun clear() {
        _posResponder = null
        _webview = null
        _posServices = null
        _activity = null
    }
}
