package net.landevan.pos.state

import android.content.Context
import android.os.Environment

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlin.Pair

import net.landevan.pos.AppState
import net.landevan.pos.IPosDatabase
import net.landevan.pos.IState
import net.landevan.pos.PosNetwork
import net.landevan.pos.PosServer
import net.landevan.pos.PosServices
import net.landevan.pos.Settings
import net.landevan.pos.platform.PosDatabase
import net.landevan.pos.runtime.BackgroundService
import net.landevan.pos.runtime.MainActivity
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
    override fun getActivity(): MainActivity? = appState?.activity
    override fun getPosServices(): PosServices? = appState?.posServices
    override fun getPosNetwork(): PosNetwork? = _posNetwork
    override fun _getPosResponder(): PosResponder? = appState?._posResponder
    override fun getMq(): Mq? = _mq
    override fun getSettings(): Settings = _settings
    override fun getDatabase(): IPosDatabase = posDatabase
    override fun getPosServer(): PosServer? = _posServer
    override fun getExternalStorageDirectory(): String =
        Environment.getExternalStorageDirectory().absolutePath

    private var appState: AppState? = null
    override fun getHttpClient(): OkHttpClient = _client

    override fun getMaster(): String? = _master
    override fun reloadWebView() {
        appState?.reloadWebView()
    }

    override fun reconfigure() {
        _context.reconfigure()
    }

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
    private var posDatabase: IPosDatabase = PosDatabase(_context, null)

    var longitude: Double = 0.0
    var latitude: Double = 0.0

    override fun getLocation(): Pair<Double, Double> {
        return Pair(latitude, longitude)
    }

    override fun setLocation(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
    }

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

    override fun posMessage(type: String, title: String, content: String): Boolean {
        try {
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

    override fun posJson(cmd: String) {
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
                    val tag = (chain.request()).tag() as String?
                    return originalResponse.newBuilder()
                        .body(ProgressResponseBody(originalResponse, progressListener, tag)).build()
                }
            }).build()
}
