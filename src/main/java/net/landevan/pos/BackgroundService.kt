package net.landevan.pos

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Process
import androidx.core.app.NotificationCompat
import net.landevan.pos.platform.Initialization
import net.landevan.pos.runtime.MainActivity
import net.landevan.pos.runtime.Mq
import net.landevan.pos.runtime.state.BackgroundState
import timber.log.Timber

/**
 * Foreground service that owns the POS server, the message queue and the scheduled work for the
 * life of the process.
 */
class BackgroundService : Service() {
    private var serviceLooper: Looper? = null
    private lateinit var serviceHandler: ServiceHandler
    private val binder = LocalBinder()


    var started = false

    val backgroundState: BackgroundState = BackgroundState(this)

    override fun onCreate() {
        Timber.i("onCreate")

        Initialization.initSentry()

        // Becomes a foreground service in onCreate, before any start command is handled.
        addNotification()

        HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND).apply {
            start()

            // Get the HandlerThread's Looper and use it for our Handler
            serviceLooper = looper
            serviceHandler = ServiceHandler(looper)
        }
    }

    private fun startService() {
        // Set before the try, so a startup that throws is only logged and is never retried by
        // later start commands.
        started = true
        try {
            backgroundState.posDatabase.create()
            Initialization.checkConfiguration(backgroundState)

            // The null checks let a repeated start reuse the existing server on port 8800 and the
            // existing Mq instead of creating second ones.
            if (backgroundState._posServer == null) {
                backgroundState._posServer = PosServer(backgroundState, 8800, filesDir)
                backgroundState._posServer?.start()
            }

            if (backgroundState._mq == null) {
                backgroundState._mq = Mq(backgroundState)
                backgroundState._mq!!.start()
            }
            Workers.startScheduledTasks(this, backgroundState)
        } catch (e: Exception) {
            Timber.e(e, "error in backgroundservice")
        }
    }

    private inner class ServiceHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            try {
                Thread.sleep(5000)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
            // stopSelf(startId) stops the service only if arg1 matches the most recent start id.
            stopSelf(msg.arg1)
        }
    }

    /**
     * Legacy start callback. It uses the same started guard as onStartCommand, so only the first
     * call starts anything.
     */
    override fun onStart(intent: Intent?, startId: Int) {
        if (started.not()) {
            startService()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.i("onStart")

        if (started.not()) {
            startService()
        }

        // START_STICKY makes the system recreate the service after it is killed, calling
        // onStartCommand with a null intent.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder {
        Timber.i("onBind")
        return binder
    }

    override fun onDestroy() {
        super.onDestroy()
        backgroundState._posServer?.stop()
        backgroundState._mq?.stop()
        serviceLooper?.quitSafely()
    }

    inner class LocalBinder : Binder() {
        fun getService(): BackgroundService {
            return this@BackgroundService
        }
    }

    private fun addNotification() {
        val CHANNEL_ID = "MANDO"

        val builder: NotificationCompat.Builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getText(R.string.service_name))
            .setContentText(getResources().getText(R.string.service_status_monitor))
            .setNotificationSilent()
            .setAllowSystemGeneratedContextualActions(false)
            .setChannelId(CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_mando)

        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0)
        builder.setContentIntent(pendingIntent)

        val mNotificationManager =
            this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // does not add another.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
            val name = getString(R.string.channel_name)
            val description = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = description
            mNotificationManager.createNotificationChannel(channel)
        }
        // startForeground needs a non-zero notification id.
        startForeground(1, builder.build())
    }
}
