/*
 * Runs the activity's UI setup and, on one device model, talks to a bound point-of-sale service
 * for the device serial number and the cash drawer. The companion object keeps the binding state,
 * the service proxy and the cached serial for the whole process, so every UiHandler instance
 * shares one connection. initializeUi binds the service and sets up the web view, and cleanup
 * unbinds it and destroys the web view. The connection callback stores the proxy, reads the serial
 * once and releases a latch that getSerialNumber waits on. getSerialNumber and openCashDrawer only
 * give results after initializeUi has bound the service and the connection has come up.
 */
package net.landevan.pos

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.Build
import android.os.IBinder
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.state.AppState
import net.valsarel.aposservice.IAPosService
import timber.log.Timber

// ui handler for the commtech c1
// 1. talks to net.valsarel.aposservice for serial no & cash drawer
// 2. loads the html via the webview etc.

class UiHandler(private val activity:FragmentActivity) {

    companion object {
        private const val APOS_PACKAGE = "net.valsarel.aposservice"
        private const val APOS_ACTION = "net.valsarel.aposservice.IAPosService"

        /**
         * Set in onServiceConnected and cleared on disconnect or unbind; openCashDrawer copies it
         * into a local first, so a clear during the call cannot null it midway.
         */
        @Volatile
        private var aposService: IAPosService? = null

        /**
         * Read once per connection and never cleared by disconnect or unbind, so getSerialNumber
         * keeps returning the last serial it read.
         */
        @Volatile
        private var cachedSerial: String? = null

        /**
         * True only when bindService returned true; it blocks a second bind and makes unbind a
         * no-op when nothing is bound.
         */
        @Volatile
        private var aposBound = false

        /**
         * On API 29+ the connection callbacks run on this thread rather than the main thread, so a
         * main-thread caller can block on the latch while the callback still runs.
         */
        private val callbackExecutor = Executors.newSingleThreadExecutor()
        /**
         * Replaced by a fresh latch on every bind attempt and counted down once per connect.
         */
        private var connectedLatch = CountDownLatch(1)
        private val executorBindSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

        /**
         * True only when the model equals "C1" and the brand contains "COMMTEC", both ignoring
         * case; binding, getModel and getSerialNumber depend on it.
         */
        fun isCommtechC1(): Boolean {
            return android.os.Build.MODEL.equals("C1", ignoreCase = true) &&
                android.os.Build.BRAND.contains("COMMTEC", ignoreCase = true)
        }

        private val aposConnection = object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName?, binder: IBinder?) {
                aposService = IAPosService.Stub.asInterface(binder)
                // The serial is read before countDown, so a thread woken from await already sees
                // cachedSerial set.
                cachedSerial = readSerial(aposService!!)
                Timber.i("Connected to $APOS_PACKAGE, serial=$cachedSerial")
                connectedLatch.countDown()
            }

            // Only the proxy is cleared and aposBound stays true, so bindAposService will not bind
            // again while this binding is still held.
            override fun onServiceDisconnected(className: ComponentName?) {
                aposService = null
                Timber.i("Disconnected from $APOS_PACKAGE")
            }
        }

        private fun bindAposService(context: Context) {
            // If a connection already exists or a bind is pending, repeated initializeUi calls
            // bind nothing.
            if (aposService != null || aposBound) return
            connectedLatch = CountDownLatch(1)
            try {
                val appIntent = Intent(APOS_ACTION).apply {
                    setPackage(APOS_PACKAGE)
                }
                // Binding goes through the application context so it is not tied to the activity,
                // and unbindAposService unbinds on that same context.
                val appContext = context.applicationContext
                val bound = if (executorBindSupported) {
                    appContext.bindService(appIntent, Context.BIND_AUTO_CREATE, callbackExecutor, aposConnection)
                } else {
                    @Suppress("DEPRECATION")
                    appContext.bindService(appIntent, aposConnection, Context.BIND_AUTO_CREATE)
                }
                // If bindService returns false, aposBound stays false, so the next initializeUi
                // tries again.
                aposBound = bound
                if (!bound) {
                    Timber.e("bindService returned false for $APOS_PACKAGE")
                }
            } catch (e: Exception) {
                Timber.e(e, "cannot bind $APOS_PACKAGE")
            }
        }

        private fun unbindAposService(context: Context) {
            if (!aposBound) return
            try {
                context.applicationContext.unbindService(aposConnection)
            } catch (e: Exception) {
                Timber.e(e, "cannot unbind $APOS_PACKAGE")
            } finally {
                // The state is reset even when unbindService throws, so a later bind can start
                // from scratch.
                aposService = null
                aposBound = false
            }
        }

        private fun readSerial(service: IAPosService): String? {
            val serial = arrayOfNulls<String>(1)
            return try {
                // The service fills the one-element array as an out parameter; a return code of 0
                // yields the serial, and any other code yields null.
                if (service.getDeviceSerialNumber(serial) == 0) serial[0] else null
            } catch (e: Exception) {
                Timber.e(e, "cannot read COMMTECH serial")
                null
            }
        }

        fun getModel(): String? {
            if (!isCommtechC1()) return null
            return android.os.Build.MODEL
        }

        // without executor bind (below API 29) this does not wait, so it may return null before the service connects
        fun getSerialNumber(): String? {
            if (!isCommtechC1()) return null
            // Returns at once once a serial has been read.
            cachedSerial?.let { return it }
            // Below API 29 the callback runs on the main thread, so waiting here could block the
            // callback it waits for.
            if (!executorBindSupported) return cachedSerial
            try {
                // Waits at most three seconds and ignores the timeout result. If no bind was ever
                // attempted, the first latch is never counted down, so the call waits the full
                // three seconds and returns null.
                connectedLatch.await(3, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                // The interrupt flag is restored so that callers can still see the interrupt.
                Thread.currentThread().interrupt()
            }
            return cachedSerial
        }

        fun openCashDrawer() {
            val service = aposService
            if (service == null) {
                Timber.w("openCashDrawer: $APOS_PACKAGE not bound")
                return
            }
            try {
                // The return code is only logged; a failure never reaches the caller.
                val ret = service.openCashBox()
                Timber.i("openCashBox result: $ret")
            } catch (e: Exception) {
                Timber.e(e, "openCashBox failed")
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // empty
    }

    fun onNewIntent(intent: Intent) {
    // empty
    }

    @SuppressLint("MissingSuperCall") // we haven't extended Activity
    fun onTrimMemory(level: Int) {
    // empty
    }

    fun onUserLeaveHint() {
    // empty
    }

    fun onPostResume() {
    // empty
    }

    fun reloadUi() {}

    @SuppressLint("SetJavaScriptEnabled")
    fun initializeUi(appState:AppState, prefs:SharedPreferences):Boolean {
        // On other devices no binding is made, so the serial and the cash drawer stay unavailable.
        if (isCommtechC1()) {
            bindAposService(appState.context)
        }
        Initialization.setupWebView(appState)
        // Returns false on every path.
        return false
    }

    fun cleanup(appState:IState) {
        // Unbinding is a no-op when nothing was bound, so this is fine to call on any device.
        unbindAposService(appState.context)
        appState.destroyWebView()
    }

}
