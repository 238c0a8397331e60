/*
 * Runs the app's long-lived foreground service. On first start, a worker thread initializes the Go
 * bridge, the database and the configuration. Only if the configuration is valid does it go on to
 * start peripherals, the POS server, the message queue, the POS network and the periodic timers.
 * The started and starting flags, together with startedEvent, let callers detect or wait for that
 * startup, and the message bus announces the started, configure and reconfigure stages.
 * Configuration changes arrive through configure or the handler messages and replace the running
 * components, while onDestroy stops the timers and then each component in turn.
 */
package net.landevan.pos.runtime

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Process
import androidx.core.app.NotificationCompat
import com.coreoz.wisp.Scheduler
import com.coreoz.wisp.schedule.FixedDelaySchedule
import com.coreoz.wisp.schedule.FixedHourSchedule
import com.google.gson.Gson
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlin.random.Random
import net.landevan.pos.Initialization
import net.landevan.pos.PosNetwork
import net.landevan.pos.PosServer
import net.landevan.pos.R
import net.landevan.pos.common.Configuration
import net.landevan.pos.common.FileSender
import net.landevan.pos.common.Nightly
import net.landevan.pos.common.Transmit
import net.landevan.pos.common.module.Telemetry
import net.landevan.pos.common.peripherals.PeripheralManager
import net.landevan.pos.common.utils.AutoResetEvent
import net.landevan.pos.messagebus.MessageBus
import net.landevan.pos.state.BackgroundState
import timber.log.Timber

class BackgroundService : Service() {
    private var allMessagesSubscriptionId : Long? = null
    private lateinit var serviceLooper: Looper
    private lateinit var serviceHandler: ServiceHandler
    val backgroundState = BackgroundState(this)
    // wisp
    private val scheduler = Scheduler()
    private val binder = LocalBinder()
    /**
     * starting is true only while the startup thread runs; started becomes true when that thread
     * finishes, whether or not it succeeded, and false again in onDestroy.
     */
    var starting = AtomicBoolean(false)
    var started = AtomicBoolean(false)
    /**
     * Reset at the beginning of each startup and on destroy, set when startup finishes;
     * waitUntilStarted blocks on it.
     */
    val startedEvent = AutoResetEvent(false)
    internal val messageBus = MessageBus(4)

    /**
     * Returned from onBind so in-process clients can reach this service instance directly.
     */
    inner class LocalBinder : Binder() {
        val service: BackgroundService
            get() = this@BackgroundService
    }

    // =======================================================
    // Service messages
    // =======================================================
    enum class ServiceMessage {
        CONFIGURE,
        RECONFIGURE,
        RESTART,
        STOP
    }

    /**
     * Runs on the background HandlerThread created in onCreate, so messages are handled there one
     * at a time in arrival order. arg1 holds a ServiceMessage ordinal, and for CONFIGURE arg2
     * carries the code as an int, so arg2 = 1234 configures with "1234".
     */
    private inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            Timber.i("handleMessage %s",  msg.arg1)
            when (msg.arg1) {
                ServiceMessage.CONFIGURE.ordinal -> {
                    val code = msg.arg2.toString() // Voi aika ilkeää :D
                    configure(code)
                }
                ServiceMessage.RECONFIGURE.ordinal -> reconfigure()
                ServiceMessage.RESTART.ordinal -> {}
                ServiceMessage.STOP.ordinal -> stopSelf()
            }
        }
    }

    override fun onCreate() {
        Timber.i("Mando starts; Model ${Build.MODEL}, Serial: ${Build.SERIAL}, Id: ${Build.ID}, Brand: ${Build.BRAND}, Build: ${Build.DISPLAY}, ${Build.PRODUCT}")
        Timber.i("onCreate")
        Initialization.initSentry(backgroundState)
        // startForeground is reached here in onCreate, before any start command is handled.
        addNotification()
        // The looper and handler are taken inside apply right after start(), so both lateinit
        // fields are set before onCreate returns.
        HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND).apply {
            start()
            serviceLooper = looper
            serviceHandler = ServiceHandler(looper)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onStart(intent: Intent?, startid: Int) {
        // Older entry point with the same guard as onStartCommand, so a start request while
        // startup is running or done does not initialize again.
        if (!started.get() && !starting.get()) {
            initializeServices()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.i("onStart")
        if (!started.get()  && !starting.get()) {
            initializeServices()
        }
        // Asks the system to recreate the service after it is killed; the new instance goes
        // through onCreate and startup again.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.i("onDestroy")
        // Clearing started and the event first makes waitUntilStarted return false from here on,
        // and the scheduler stops before the components so timers no longer call into them.
        started.set(false)
        startedEvent.reset()
        scheduler.gracefullyShutdown()
        backgroundState.posServer?.stop()
        backgroundState.mq?.stop()
        backgroundState.posNetwork?.stop()
        PeripheralManager.stop()
        // quitSafely lets messages already due finish before the handler thread ends.
        serviceLooper.quitSafely()
    }

    override fun onBind(intent: Intent): IBinder? {
        Timber.i("onBind")
        return binder
    }

    /**
     * The flag checks are repeated here, and starting is set before the worker thread launches so
     * further start requests are ignored while it runs.
     */
    private fun initializeServices() {
        if (!started.get() && !starting.get()) {
            startedEvent.reset()
            starting.set(true)
            Timber.i("initializeServices starting")
            // Catch-all subscription on every topic that logs each message's name and source and
            // returns false for each one.
            allMessagesSubscriptionId = messageBus.subscribe("**", priority = 100) { msg->
                val name = msg.name
                val source = msg.source
                Timber.d("ALL: $name from ${source ?: "unknown"}" )
                false
            }
            // Order matters here: GoCallbacks needs backgroundState first, then the database is
            // created, then configuration loads, and its result gates every later step.
            thread(name = "mando-startservice") {
                try {
                    // Go

                    GoCallbacks.initialize(this, backgroundState)

                    // Database

                    backgroundState.database.create()

                    // Configuration

                    val configOK = Configuration.initConfiguration(backgroundState)
                    // Each component is created only if backgroundState does not already hold one,
                    // so the PosServer built with port 8800 and filesDir, the Mq and the
                    // PosNetwork are each started at most once.
                    if (configOK) {
                        // Peripherals
                        PeripheralManager.start(backgroundState)
                        // PosServer
                        if (backgroundState.posServer == null) {
                            val server = PosServer(backgroundState, 8800, filesDir)
                            backgroundState.setPosServer(server)
                            server.start()
                        }

                        // Message queue
                        if (backgroundState.mq == null) {
                            backgroundState.setMq(Mq(backgroundState))
                            backgroundState.mq?.start()
                        }

                        // PosNetwork
                        if (backgroundState.posNetwork == null) {
                            backgroundState.setPosNetwork(PosNetwork(backgroundState))
                            backgroundState.posNetwork?.start()
                        }

                        // Timers
                        startTimers()
                    }

                } catch (e: Exception) {
                    Timber.e(e, "error in backgroundservice")
                } finally {
                    // Runs even after an exception or invalid configuration, so started becomes
                    // true and waiters are released in every case; app.started is published only
                    // after the flags change.
                    started.set(true)
                    starting.set(false)
                    startedEvent.set()
                    Timber.i("initializeServices done")

                    // Publish service started event
                    messageBus.publish("app.started", mapOf("data" to "Service started"))
                }
            }
        } else {
            Timber.e("Service already started??")
        }
    }

    /**
     * Runs on the calling thread, which is either the handler thread or the configure thread. Only
     * when the reloaded configuration is valid does it stop and replace all three components,
     * whether or not they existed, unlike startup. Timers are left alone, and an invalid
     * configuration keeps the running components as they are.
     */
    fun reconfigure() {
        Timber.i("** RECONFIGURE SERVICES **")
        messageBus.publish("app.reconfigure", mapOf("data" to "Service reconfiguring"))

        val configOK = Configuration.initConfiguration(backgroundState)
        if (configOK) {
            Timber.d("Configuration valid, reconfigure services")

            // Restart peripherals with new config
            PeripheralManager.start(backgroundState)
            PeripheralManager.configure()

            // Restart POS server with new config
            backgroundState.posServer?.stop()
            backgroundState.setPosServer(PosServer(backgroundState, 8800, filesDir))
            backgroundState.posServer?.start()

            // Restart message queue with new config
            backgroundState.mq?.stop()
            backgroundState.setMq(Mq(backgroundState))
            backgroundState.mq?.start()

            // Restart POS network with new config
            backgroundState.posNetwork?.stop()
            backgroundState.setPosNetwork(PosNetwork(backgroundState))
            backgroundState.posNetwork?.start()
        }
    }

    /**
     * Fetches configuration for the code on a new thread. fetchConfiguration returns a (result,
     * text) pair, and a first value of "error" shows the text as a POS message and ends the thread
     * without reconfiguring. Otherwise reconfigure runs on this same thread before restartApp, so
     * the app restarts only after the components are replaced.
     */
    fun configure(code: String) {
        thread(name = "mando-configure") {

            Timber.d("mando-configure: fetchConfiguration")
            messageBus.publish("app.configure", mapOf("data" to "Service configuring"))
            val resp: Pair<String, String> = Configuration.fetchConfiguration(code, backgroundState)
            val res = resp.first
            val text = resp.second
            if (res == "error") {
                Timber.e("Error in configuration")
                backgroundState.posMessage("error", "Parametrien haku", text)
                return@thread
            }
            Timber.d("mando-configure: reconfigure")
            reconfigure()
            Timber.d("mando-configure: restartApp")
            backgroundState.restartApp()
        }
    }

    /**
     * Returns at once when no startup is running: true if started, false if startup never began.
     * Otherwise it waits on startedEvent with a limit of 10000 and returns started either way, so
     * a timed-out wait returns false while startup continues.
     */
    fun waitUntilStarted() : Boolean {
        Timber.i("waitUntilStarted  begins")
        if (!starting.get()) {
            if (started.get()) {
                Timber.i("Service already started, ok")
                return true
            }
            else {
                Timber.w("Service not started, but not starting either")
                return false
            }
        }
        val res = startedEvent.waitOne(10000)
        Timber.i("waitUntilStarted  ends $res")
        return started.get()
    }

    /**
     * Called only after a valid configuration at startup. Each step catches its own exceptions, so
     * one failing step does not skip the steps after it.
     */
    private fun startTimers() {
        val reTransmit: () -> Unit = {
            try {
                Transmit(backgroundState).reTransmit()
            } catch (e: Exception) {
                Timber.e(e, "reTransmit failed")
            }
            try {
                FileSender(backgroundState).sendScreenshots()
            } catch (e: Exception) {
                Timber.e(e, "sendScreenshots failed")
            }
            try {
                val telemetry = Telemetry(backgroundState.settings, backgroundState.context)
                val sys = telemetry.getSystemInfo()
                telemetry.getCachedAppInfo(sys, backgroundState)
                // Telemetry is sent only when a message queue exists, and getCachedAppInfo fills
                // in the system info before Gson serializes it.
                backgroundState.mq?.let { mq ->
                    val json = Gson().toJson(sys)
                    mq.sendTelemetry(json)
                }
            } catch (e: Exception) {
                Timber.e(e, "sendTelemetry failed")
            }
        }

        val nightlyTask = {
            try {
                Nightly(backgroundState).executeNightlyTasks()
            } catch (e: Exception) {
                Timber.e(e, "nightlyTask failed")
            }
        }

        // FixedDelaySchedule waits 300 s after each run ends before starting the next; status is
        // reported the same way every 60 s.
        scheduler.schedule(reTransmit, FixedDelaySchedule(Duration.ofSeconds(300)))

        scheduler.schedule({
            try {
                backgroundState.reportStatus()
            } catch (e: Exception) {
                Timber.e(e, "reportStatus failed")
            }
        }, FixedDelaySchedule(Duration.ofSeconds(60)))

        // A minute from 0 to 24, padded to two digits, spreads the nightly runs: 7 gives "05:07",
        // a daily run at that time.
        val rnd = Random.nextInt(25).toString().padStart(2, '0') // 0-24 min
        scheduler.schedule(nightlyTask, FixedHourSchedule("05:$rnd"))
    }

    /**
     * Creates the MANDO channel before startForeground, so the notification is posted to an
     * existing channel. Tapping the notification opens MainActivity through an immutable
     * PendingIntent, and notification id 1 keeps the service in the foreground.
     */
    private fun addNotification() {
        val builder = NotificationCompat.Builder(this, "MANDO")
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setContentTitle(getText(R.string.service_name))
            .setContentText(resources.getText(R.string.service_status_monitor))
            .setSilent(true)
            .setColor(-0x1)
            .setAllowSystemGeneratedContextualActions(false)
            .setChannelId("MANDO")
            .setUsesChronometer(false)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_mando))
            .setSmallIcon(R.mipmap.ic_mando)
        val notificationIntent = Intent(this, MainActivity::class.java)

        val pendingIntent1 =
            PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
        builder.setContentIntent(pendingIntent1)
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val name: CharSequence = getString(R.string.channel_name)
        val description = getString(R.string.channel_description)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel("MANDO", name, importance)
        channel.description = description
        notificationManager.createNotificationChannel(channel)
        startForeground(1, builder.build())
    }
}
