/*
 * Implements IState for the background service by passing most calls to an optional AppState, and
 * sends message bus, configuration and start-up waiting to the service itself. While no AppState
 * is attached, the activity-backed getters return null, the delegated actions do nothing and
 * getTablesOffline returns false. Mq, PosNetwork and PosServer arrive through setters and stay
 * null until set. The class also owns the settings, the current database and a shared
 * OkHttpClient. That client wraps every response body so that download progress is reported
 * through posMessage as "progress" messages.
 */
package net.landevan.pos.state

import android.content.Context
import android.os.Environment

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlin.Pair

import net.landevan.pos.BuildConfig
import net.landevan.pos.PosNetwork
import net.landevan.pos.PosServer
import net.landevan.pos.common.PosServices
import net.landevan.pos.common.Settings
import net.landevan.pos.common.data.PosEvent
import net.landevan.pos.common.interfaces.IPosDatabase
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.platform.PosActivity
import net.landevan.pos.common.platform.PosDatabase
import net.landevan.pos.messagebus.MessageBus
import net.landevan.pos.runtime.BackgroundService
import net.landevan.pos.runtime.Mq
import net.landevan.pos.runtime.ui.PosResponder
import net.landevan.pos.utils.ProgressResponseBody

import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.TlsVersion

import timber.log.Timber

class BackgroundState(val _context: BackgroundService) : IState {
    override fun getContext(): Context = _context
    override fun getActivity(): PosActivity? = appState?.activity
    override fun getPosServices(): PosServices? = appState?.posServices
    override fun getPosNetwork(): PosNetwork? = _posNetwork
    override fun _getPosResponder(): PosResponder? = appState?._posResponder
    override fun getMq(): Mq? = _mq
    override fun getSettings(): Settings = _settings
    override fun getDatabase(): IPosDatabase = posDatabase
    override fun getPosServer(): PosServer? = _posServer
    override fun getExternalStorageDirectory(): String =
        Environment.getExternalStorageDirectory().absolutePath

    /**
     * Null until setAppState is called. Every delegating member reads it on each call, so
     * attaching or detaching takes effect at once.
     */
    private var appState: AppState? = null
    override fun getHttpClient(): OkHttpClient = _client
    override fun getMessageBus(): MessageBus = _context.messageBus
    override fun getAppId(): String = BuildConfig.APPLICATION_ID
    override fun getBuildCode(): Int = BuildConfig.VERSION_CODE
    override fun getFlavor(): String = BuildConfig.FLAVOR
    override fun getSerialNumber(): String? = appState?.serialNumber
    override fun openCashDrawer() { appState?.openCashDrawer() }
    override fun destroyWebView() { appState?.destroyWebView() }
    override fun restartApp() { appState?.restartApp() }
    override fun quitApp() { appState?.quitApp() }
    override fun deviceShutdown() { appState?.deviceShutdown() }
    override fun deviceRestart() { appState?.deviceRestart() }
    override fun configure(code: String) { _context.configure(code) }
    /**
     * Falls back to false when no AppState is attached. In that case the setter below discards the
     * value.
     */
    override fun getTablesOffline(): Boolean = appState?.tablesOffline ?: false
    override fun setTablesOffline(offline: Boolean) { appState?.tablesOffline = offline }

    /**
     * Blocks until the service's startup thread has finished (at most 10 s).
     */
    fun waitForInitialization(): Boolean = _context.waitUntilStarted()

    override fun getMaster(): String? = _master
    override fun reloadWebView() {
        appState?.reloadWebView()
    }

    override fun reconfigure() {
        _context.reconfigure()
    }

    /**
     * The ?. skips the call when posServices is null. When posServices exists but the responder
     * does not, the !! throws and the empty catch swallows it, so the report quietly does nothing.
     */
    override fun reportStatus() {
        try {
            getPosServices()?.getStatus(null, _getPosResponder()!!)
        } catch (e: Exception) {

        }
    }

    private var _mq: Mq? = null
    private var _posNetwork: PosNetwork? = null
    private var _master: String? = null
    private var _posServer: PosServer? = null
    private val _settings = Settings()
    /**
     * Opened when the object is constructed. setDatabase closes this instance before replacing it.
     */
    private var posDatabase: IPosDatabase = PosDatabase(_context, null)

    /**
     * These are plain last-written values, 0.0 until setLocation runs. getLocation returns them in
     * the order (latitude, longitude).
     */
    var longitude: Double = 0.0
    var latitude: Double = 0.0

    override fun getLocation(): Pair<Double, Double> {
        return Pair(latitude, longitude)
    }

    override fun setLocation(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
    }

    /**
     * The old database is closed before the new one is stored, so callers holding the previous
     * instance must not keep using it.
     */
    override fun setDatabase(db: IPosDatabase) {
        posDatabase.close()
        posDatabase = db
    }

    override fun setMaster(ip: String?) {
        _master = ip
    }

    fun setAppState(nappState: AppState?) {
        appState = nappState
    }

    /**
     * Returns the result of posToast when there is no responder. Returns true once AppState has a
     * responder, even if posServices is null and nothing is sent. Returns false without an
     * AppState or after a logged exception.
     */
    override fun posMessage(type: String, title: String, content: String): Boolean {
        try {
            // Without a page to show it (the start screen), the message goes to a toast.
            if (appState?._posResponder == null)
                return appState?.posToast(title, content) ?: false
            if (appState != null) {
                appState!!.posServices?.posMessageTextInternal(
                    appState!!._getPosResponder()!!, type, title, content
                )
                return true
            }
        } catch (e: Exception) {
            Timber.e(e, "cannot send posmessagetext")
        }
        return false
    }

    /**
     * The event goes straight to the current responder. Without a responder it is logged as an
     * error and dropped.
     */
    override fun posJson(cmd: PosEvent) {
        val p = _getPosResponder()
        if (p != null) {
            p.send(cmd)
        } else {
            Timber.e("no posResponder for message $cmd")
        }
    }

    override fun posScreenshot(type: String?): ByteArray? {
        return appState?.posScreenshot(type)
    }

    /**
     * Unlike reportStatus this has no catch. If posServices is present but the responder is
     * missing, the !! throws NullPointerException to the caller.
     */
    override fun posGetInfo() {
        getPosServices()?.getInfo(null, _getPosResponder()!!)
    }


    fun setPosServer(posServer: PosServer) {
        _posServer = posServer
    }

    fun setMq(mq: Mq) {
        _mq = mq
    }

    fun setPosNetwork(posNetwork: PosNetwork) {
        _posNetwork = posNetwork
    }

    /**
     * Untagged requests report nothing. With an unknown length (-1) the raw byte count is sent,
     * otherwise an integer percentage. For example, 2500 of 10000 bytes gives 100*2500/10000 =
     * "25%". Multiplying before dividing keeps small ratios from truncating to 0.
     */
    private val progressListener = object : ProgressResponseBody.ProgressListener {
        override fun update(bytesRead: Long, contentLength: Long, done: Boolean, tag: String?) {
            tag ?: return
            if (contentLength == -1L) {
                posMessage("progress", tag, bytesRead.toString())
            } else {
                posMessage("progress", tag, "${(100 * bytesRead / contentLength)}%")
            }
        }
    }
    /**
     * The shared client uses a 15 s connect timeout and a 600 s read timeout, speaks HTTP/1.1 only
     * and follows redirects. It accepts cleartext, or TLS 1.0 through 1.3 with all enabled cipher
     * suites.
     */
    var _client: OkHttpClient =
        OkHttpClient().newBuilder().followRedirects(true).connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(600, TimeUnit.SECONDS).protocols(listOf(Protocol.HTTP_1_1))
            .connectionSpecs(listOf(
                ConnectionSpec.CLEARTEXT,
                ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(
                        TlsVersion.TLS_1_3,
                        TlsVersion.TLS_1_2,
                        TlsVersion.TLS_1_1,
                        TlsVersion.TLS_1_0
                    ).allEnabledCipherSuites()
                    .build()
            )).addNetworkInterceptor(object : okhttp3.Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                    val originalResponse = chain.proceed(chain.request())
                    // The request tag is cast to String?, so any request tagged with a non-String
                    // object makes this cast throw. The wrapped body then feeds its read progress
                    // to progressListener under that tag.
                    val tag = (chain.request()).tag() as String?
                    return originalResponse.newBuilder()
                        .body(ProgressResponseBody(originalResponse, progressListener, tag)).build()
                }
            }).build()
}
