/*
 * Hosts the POS screen: it holds the splash screen until isReady is set, then starts and binds
 * BackgroundService. Once the service connects, it creates a new PosServices and runs startPos on
 * a worker thread. That thread fills in default preferences and chooses between the start screen
 * and the UiHandler UI. Lifecycle callbacks keep resumed and mBound current, and peripherals run
 * only while both are true, switched through checkPeripheralStart and checkPeripheralStop under
 * the activity's lock. Most other activity events are forwarded to UiHandler, and every teardown
 * path detaches AppState from the service's background state.
 */
package net.landevan.pos.runtime

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import kotlin.concurrent.thread
import net.landevan.pos.UiHandler
import net.landevan.pos.common.PosServices
import net.landevan.pos.common.peripherals.PeripheralManager
import net.landevan.pos.common.platform.DialogBuilder
import net.landevan.pos.common.platform.Permissions
import net.landevan.pos.common.platform.PosActivity
import net.landevan.pos.state.AppState
import timber.log.Timber

class MainActivity : PosActivity() {

    /**
     * Gates the first frame: the pre-draw listener blocks drawing until this is true, set by
     * startPos or setReady.
     */
    private var isReady = false
    private var uiHandler: UiHandler? = null
    private var mService: BackgroundService? = null
    private var mBound: Boolean = false
    /**
     * Registered at construction so it exists before the activity starts; after the settings
     * screen returns it rechecks the write-settings permission and shows a dialog if it is still
     * missing.
     */
    private val writeSettingsLauncher = this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (!Settings.System.canWrite(this)) {
            DialogBuilder.MessageDialog(this, "Permission Denied", "You need to allow write settings permission to use this feature.", "OK") {}
        }
    }
    /**
     * Created with the activity and set to null only in onDestroy, so every appState!! access must
     * run before that.
     */
    private var appState: AppState? = AppState(this)
    private var resumed = false
    private var initialized = false
    /**
     * Guarded by the activity lock in checkPeripheralStart and checkPeripheralStop so
     * PeripheralManager.resume and suspend are not called twice.
     */
    private var peripheralsRunning = false

    override fun getCustomAssets(): AssetManager = this.assets

    /**
     * Lets content draw behind the system bars and hides them; a swipe brings them back only
     * temporarily.
     */
    override fun setFullscreen() {
        val w = window
        val decorView = window.decorView
        WindowCompat.setDecorFitsSystemWindows(w, false)
        val windowInsetsController = WindowInsetsControllerCompat(w, decorView)
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Must run before super.onCreate so the splash screen takes over the launch window.
        val splashScreen = installSplashScreen()

        super.onCreate(savedInstanceState)

        Timber.i("*** Acme activity starts; Model ${Build.MODEL}, Serial: ${Build.SERIAL}, Id: ${Build.ID}, Brand: ${Build.BRAND}, Build: ${Build.DISPLAY}, ${Build.PRODUCT}")

        val content: View = findViewById(android.R.id.content)
        content.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Returning false cancels each draw pass, which keeps the splash visible; once
                    // ready, the listener removes itself so later frames are not checked.
                    return if (isReady) {
                        content.viewTreeObserver.removeOnPreDrawListener(this)
                        true
                    } else {
                        false
                    }
                }
            }
        )
        splashScreen.setOnExitAnimationListener { splashScreenView ->
            // On Android 12+ just remove the splash view
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                splashScreenView.remove()
            } else {
                // Fade out animation for Android 11 and below
                val fadeOut = ObjectAnimator.ofFloat(splashScreenView.iconView, View.ALPHA, 1f, 0f)
                // Fades only the icon over 400 ms and removes the splash view when the fade ends.
                fadeOut.duration = 400L
                fadeOut.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        splashScreenView.remove()
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                fadeOut.start()
            }
        }

        // A failed permission request is logged and startup continues.
        try {
            Permissions.checkAndRequestPermissions(this)
        } catch (e: Exception) {
            Timber.i("Permissions check failed: $e")
        }

        // Started as a foreground service so it can outlive the activity; the binding below gives
        // the activity its LocalBinder.
        val bgIntent = Intent(this, BackgroundService::class.java)
        this.startForegroundService(bgIntent)

        // Ask for unknown sources permission
        if (!packageManager.canRequestPackageInstalls()) {
            // The result returns to onActivityResult with request code 1234.
            startActivityForResult(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                    .setData(Uri.parse(String.format("package:%s", packageName))),
                1234
            )
        }

        val bgConnection = Intent(this, BackgroundService::class.java)
        bindService(bgConnection, connection, Context.BIND_AUTO_CREATE)

        uiHandler = UiHandler(this)

        Timber.i("*** onCreate done!")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Timber.i("onWindowFocusChanged: $hasFocus")
        super.onWindowFocusChanged(hasFocus)
    }

    override fun getWriteSettingsLauncher(): ActivityResultLauncher<Intent> {
        return this.writeSettingsLauncher
    }

    override fun startPos() {
        Timber.i("startPos()")
        // Runs off the UI thread because waitForInitialization blocks; the UI work is posted back
        // with runOnUiThread at the end.
        thread(name = "acme-startPos") {
            Timber.i("startPos() thread")
            // bgState is assigned in onServiceConnected, so this call needs the service to be
            // connected first.
            appState!!.bgState!!.waitForInitialization()
            Timber.i("startPos() initialization done")
            val posActivity = appState?.activity
            if (posActivity == null) {
                Timber.w("startPos: Activity is null, aborting")
                return@thread
            }

            // Read & set defaults
            val options: SharedPreferences = getSharedPreferences("net.landevan.pos_preferences", Context.MODE_PRIVATE)
            // A missing or empty value is replaced by a default, and an existing value is kept.
            var option = options.getString("api_url", "")
            if (option == null || option == "") {
                Timber.i("No API URL found")
                val editor = options.edit()
                editor.putString("api_url", "https://www.acme.example")
                editor.apply()
            }
            option = options.getString("ui_url", "")
            if (option == null || option == "") {
                Timber.i("No UI URL found")
                val editor = options.edit()
                editor.putString("ui_url", "https:///appassets.androidplatform.net")
                editor.apply()
            }
            var startScreen = options.getBoolean("show_start", false)
            Timber.i("StartScreen: $startScreen")

            // If any of posId, posName or posCompany is null, the start screen is shown regardless
            // of show_start.
            if (appState!!.settings.posId == null
                || appState!!.settings.posName == null
                || appState!!.settings.posCompany == null) {
                // Need initialization
                Timber.i("No settings found")
                startScreen = true
            }

            posActivity.runOnUiThread {
                if (startScreen) {
                    // The start screen marks the activity ready at once; otherwise readiness is
                    // whatever initializeUi returns.
                    isReady = true
                    StartScreen.createStartScreen(appState!!)
                } else {
                    isReady = uiHandler!!.initializeUi(appState!!, options)
                }
            }
        }
    }

    /**
     * Called when the activity has been resumed.
     * Delegates to UiHandler.
     */
    override fun onPostResume() {
        super.onPostResume()
        uiHandler?.onPostResume()
    }

    /**
     * Called when a new intent is delivered to this activity.
     * Delegates to UiHandler.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        uiHandler?.onNewIntent(intent)
    }

    /**
     * Called when activity goes to background (user pressed Home).
     * Delegates to UiHandler.
     */
    override fun onUserLeaveHint() {
        uiHandler?.onUserLeaveHint()
    }

    /**
     * Called to trim memory. Delegates to UiHandler.
     */
    @Suppress("DEPRECATION")
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        uiHandler?.onTrimMemory(level)
    }

    /*
     * Reload UI
     */
    override fun reloadUi() {
        runOnUiThread {
            uiHandler?.reloadUi()
        }
    }

    // Start the peripherals if needed
    private fun checkPeripheralStart() {
        // Unlocked fast check first, then a recheck of peripheralsRunning inside the lock, so two
        // threads that both pass the first test resume peripherals only once.
        if (this.peripheralsRunning || !mBound || !resumed)
            return
        // Ok, service is active and we may start stuff!
        synchronized(this) {
            if (peripheralsRunning)
                return
            PeripheralManager.resume()
            peripheralsRunning = true
        }
    }

    // Stop the peripherals if needed
    private fun checkPeripheralStop() {
        // Since && binds tighter than ||, this returns if nothing is running or if the activity is
        // both resumed and bound; for example, running=true, resumed=false, mBound=true suspends.
        if (!this.peripheralsRunning || resumed && mBound)
            return
        synchronized(this) {
            PeripheralManager.suspend()
            peripheralsRunning = false
        }
    }

    /*
     * Service binder.
     *
     * Note: the actions here are to lock out competing threads that start and stop peripherals.
     * EVERY CODE WHICH MANIPULATES PERIPHERALS MUST BE PLACED IN CHECKS ON RESUMED AND MBOUND!
     */
    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Timber.i("onServiceConnected: Start")

            // Connect binder to service
            val binder = service as BackgroundService.LocalBinder
            // The binder is cast to BackgroundService.LocalBinder, so binding only works with that
            // in-process service.
            mService = binder.service
            mService!!.backgroundState.setAppState(appState)
            mBound = true
            appState!!.bgState = mService?.backgroundState

            // Service set up, we can initialize POS services
            if (appState!!._posServices != null) {
                appState!!._posServices!!.stop()
                appState!!._posServices = null
            }
            val posServices = PosServices(appState!!)
            Timber.i("*** PosServices start")
            posServices.start()
            appState!!._posServices = posServices

            // Start peripherals and only thereafter initialize actual POS
            thread(name="acme-peripheral resume") {
                checkPeripheralStart()
                // Inside this lambda, this is the connection object rather than the activity, so
                // this lock guards only initialized and ensures startPos runs at most once per
                // activity.
                synchronized(this) {
                    if (!initialized) {
                        initialized = true
                        Timber.i("onServiceConnected: Initializing")
                        appState!!.activity?.startPos()
                    }
                }
            }
            Timber.i("onServiceConnected: Done")
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            // Clearing mBound makes the next checkPeripheralStop call suspend peripherals; this
            // callback does not call it itself.
            mBound = false
            mService?.backgroundState?.setAppState(null)
        }
    }

    /*
     * Activity methods
     */

    // Bind service to activity on start and unbind on stop
    override fun onStart() {
        super.onStart()
        val intent = Intent(this, BackgroundService::class.java)
        // Binds again on each start, matching the unbind in onStop.
        bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // mBound is cleared by hand because onServiceDisconnected is not called on a normal
        // unbind.
        unbindService(connection)
        mBound = false
        checkPeripheralStop()
    }

    // Resume all services, set active
    override fun onResume() {
        Timber.i("----- onResume() -----")
        super.onResume()
        // Set before checkPeripheralStart so its resumed check can pass.
        resumed = true
        appState!!.posServices?.resume()
        checkPeripheralStart()
        // Reapplied on each resume because the system bars can come back while the activity is in
        // the background.
        setFullscreen()
    }

    // Pause all active processes, set inactive
    override fun onPause() {
        Timber.i("----- onPause() -----")
        super.onPause()
        resumed = false
        if (appState!!.posServices != null)
            appState!!.posServices!!.pause()
        checkPeripheralStop()
    }

    // Clean up application resources and remove binder from the webview
    private fun prepareDestroy() {
        if (appState!!.posServices != null)
            appState!!.posServices!!.stop()
        // The JavaScript interface is removed on the UI thread, where WebView calls are made.
        runOnUiThread {
            if (appState!!.webView != null)
                appState!!.webView?.removeJavascriptInterface("LandeVan")
        }
    }

    /*
     * Restart and quit handling
     */
    override fun onDestroy() {
        Timber.i("----- onDestroy() -----")
        // The service is detached from this AppState before it is cleared below; UiHandler cleanup
        // still gets the live appState.
        mService?.backgroundState?.setAppState(null)
        prepareDestroy()
        uiHandler?.cleanup(appState!!)
        uiHandler = null
        appState!!.clear()
        appState = null
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Any result other than request 1234 with RESULT_OK logs the error, including unrelated
        // requests; every result is still passed on to UiHandler.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            if (packageManager.canRequestPackageInstalls())
                Timber.i("canRequestPackageInstalls")
        } else {
            Timber.e("can not requestPackageInstalls")
        }
        uiHandler?.onActivityResult(requestCode, resultCode, intent)
    }

    // Restart app by setting the alarm
    override fun restartApp() {
        Timber.i("----- restartApp() -----")
        prepareDestroy()
        mService?.backgroundState?.setAppState(null)

        // From Android 10 the restart goes through AlarmReceiver; older versions schedule the
        // activity's own PendingIntent directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            AlarmReceiver.setAlarm(this)
        else {
            // FLAG_CANCEL_CURRENT replaces any pending restart with request code 123456, so
            // repeated calls leave only one alarm.
            val mPendingIntent = PendingIntent.getActivity(this, 123456, Intent(this, MainActivity::class.java), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val mgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // RTC fires by wall-clock time 4000 ms from now and does not wake a sleeping device.
            mgr[AlarmManager.RTC, System.currentTimeMillis() + 4000] = mPendingIntent
        }

        // The activity finishes right after scheduling, and the alarm relaunches it.
        finish()
    }

    override fun quitApp() {
        Timber.i("----- quitApp() -----")
        Timber.i("QuitApp()")
        mService?.backgroundState?.setAppState(null)
        finish()
    }

    override fun setReady() {
        // Lets the UI layer end the splash once it is ready, on paths where startPos did not set
        // isReady to true.
        isReady = true
    }

    /**
     * Overridden without calling super, so the back button does nothing in this activity.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
    }
}
