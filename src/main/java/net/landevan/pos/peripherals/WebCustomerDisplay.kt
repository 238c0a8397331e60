package net.landevan.pos.peripherals

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display

import com.google.gson.Gson

import net.landevan.pos.common.Settings
import net.landevan.pos.common.data.HWMessage
import net.landevan.pos.common.interfaces.IDeviceCustomerDisplay
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.utils.AutoResetEvent

import timber.log.Timber

/**
 * Mirrors POS and receipt events to a presentation on a secondary display by sending each event as
 * a JSON string to a SecondaryDisplay.
 */
class WebCustomerDisplay(private val appState: IState) : IDeviceCustomerDisplay(), DisplayManager.DisplayListener {

    /**
     * Assigned only in startService, so start must run before pause, resume or handleRoute, which
     * dereference it with !!.
     */
    private var mgr: DisplayManager? = null
    /**
     * Non-null while a presentation is shown; only assigned inside UI-thread runnables, so any
     * event sent before that runnable completes is dropped.
     */
    private var secdsp: SecondaryDisplay? = null
    private val gson: Gson = Gson()
    /**
     * Makes the first handleRoute call clear the presentation even when none exists yet.
     */
    private var isFirstRun = true
    /**
     * Lets clearPreso block its caller until the UI thread has dismissed the presentation.
     */
    private val clearEvent = AutoResetEvent(false)

    private fun startService() {
        mgr = appState.context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // Routes once without a display listener; the listener is only registered in resume.
        this.handleRoute()
    }

    private fun stopService() {
        clearPreso(false)
    }

    override fun start() {
        startService()
    }

    override fun stop() {
        stopService()
    }

    override fun pause() {
        clearPreso(false)
        // Pairs with the registration in resume, which also re-runs routing.
        mgr!!.unregisterDisplayListener(this)
    }

    override fun resume() {
        mgr!!.registerDisplayListener(this, null)
        handleRoute()
    }

    override fun posOpen() {
        val map = HashMap<String, Any?>()
        map["op"] = "pos_open"
        // Reads the field once into a local so the null check and send use the same instance even
        // if the UI thread swaps the field.
        val secdsp = secdsp
        if (secdsp != null) {
            val s = gson.toJson(map)
            secdsp.send(s)
        }
        // Reuses the same map, so the second message is {"op":"parameters","data":<pricing
        // string>}.
        map["op"] = "parameters"
        map["data"] = Settings.pricingAsString(appState.database)
        val secdsp1 = this.secdsp
        if (secdsp1 != null) {
            val s = gson.toJson(map)
            secdsp1.send(s)
        }
    }

    override fun posClose() {
        val map = HashMap<String, Any>()
        map["op"] = "pos_close"
        val secdsp = secdsp
        if (secdsp != null) {
            val s = gson.toJson(map)
            secdsp.send(s)
        }
    }

    override fun receiptOpen() {
        val map = HashMap<String, Any?>()
        map["op"] = "receipt_open"
        val secdsp = secdsp
        if (secdsp != null) {
            val s = gson.toJson(map)
            secdsp.send(s)
        }
        map["op"] = "parameters"
        map["data"] = Settings.pricingAsString(appState.database)
        val secdsp1 = this.secdsp
        if (secdsp1 != null) {
            val s = gson.toJson(map)
            secdsp1.send(s)
        }
    }

    override fun receiptClose() {
        val map = HashMap<String, Any>()
        map["op"] = "receipt_close"
        val secdsp = secdsp
        if (secdsp != null) {
            val s = gson.toJson(map)
            secdsp.send(s)
        }
    }

    override fun operation(op: String, msg: HWMessage) {
        val map = HashMap<String, Any>()
        map["op"] = op
        // Gson serializes the HWMessage as a nested JSON object under "data".
        map["data"] = msg
        val secdsp = secdsp
        if (secdsp != null) {
            val s = gson.toJson(map)
            secdsp.send(s)
        }
    }

    fun showPreso(display: Display?) {
        Timber.i("ShowSecondScreen")
        // With no activity nothing is posted and no presentation appears.
        appState.activity?.runOnUiThread {
            try {
                // A null display makes !! throw, which the catch below logs.
                secdsp = SecondaryDisplay(appState, appState.context, display!!)
                secdsp!!.show()
            } catch (ex: Exception) {
                Timber.e(ex, "Error showing customerdisplay")
            }
        }
    }

    fun clearPreso(switchToInline: Boolean) {
        // Reset before posting so a set left over from an earlier call cannot release the wait
        // early.
        clearEvent.reset()
        appState.activity?.runOnUiThread {
            try {
                if (secdsp != null) secdsp!!.hide()
                if (secdsp != null) secdsp!!.dismiss()
                secdsp = null
                // Skipped if hide or dismiss throws, in which case the wait below runs for the
                // full 5000 ms.
                clearEvent.set()
            } catch (ex: Exception) {
                Timber.e(ex, "Error closing customerdisplay")
            }
        }
        // Wait up to 5 seconds for the UI thread to close the presentation
        clearEvent.waitOne(5000)
    }

    private fun handleRoute() {
        // Only the first presentation display is used. Example: with two displays, only index 0 is
        // checked and shown.
        val displays = mgr!!.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)
        if (displays.size == 0) {
            // With no displays on the first run, the presentation is cleared although secdsp is
            // null.
            if (secdsp != null || isFirstRun) {
                clearPreso(true)
            }
        } else {
            val display = displays[0]
            if (display != null && display.isValid) {
                if (secdsp == null) {
                    showPreso(display)
                }
            } else if (secdsp != null) {
                clearPreso(true)
            }
        }
        isFirstRun = false
    }

    /**
     * These callbacks only log; routing changes happen only in start and resume.
     */
    override fun onDisplayAdded(displayId: Int) {
        Timber.i("onDisplayAdded($displayId)")
    }

    override fun onDisplayRemoved(displayId: Int) {
        Timber.i("onDisplayRemoved($displayId)")
    }

    override fun onDisplayChanged(displayId: Int) {
        Timber.i("onDisplayChanged($displayId)")
    }

    companion object {
        /**
         * Always reports true.
         */
        val isAvailable: Boolean
            get() = true
    }
}
