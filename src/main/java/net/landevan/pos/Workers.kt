package net.landevan.pos

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import net.landevan.pos.runtime.module.Telemetry
import timber.log.Timber
import com.google.gson.Gson
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Process-wide singleton that is its own LifecycleOwner, so it can observe work state without an
 * activity.
 */
object Workers : LifecycleOwner {
    private lateinit var lifecycleRegistry: LifecycleRegistry
    var state: IState? = null

    fun startScheduledTasks(context: Context, appState: IState) {
        state = appState

        // Each call builds a new registry and moves it to STARTED, since LiveData delivers only to
        // owners that are at least STARTED.
        lifecycleRegistry = LifecycleRegistry(this)
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        lifecycleRegistry.currentState = Lifecycle.State.STARTED

        val calendar = Calendar.getInstance()
        val now = calendar.timeInMillis
        // Targets the next 05:10 local time. At 04:30 that is today, a delay of 40 min. At 14:00
        // it is tomorrow, a delay of 15 h 10 min. From 05:09 on, minute + 1 reaches 10, so it also
        // rolls to tomorrow.
        if (calendar.get(Calendar.HOUR_OF_DAY) > 5 || (calendar.get(Calendar.HOUR_OF_DAY) == 5 && calendar.get(Calendar.MINUTE) + 1 >= 10)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        calendar.set(Calendar.HOUR_OF_DAY, 5)
        calendar.set(Calendar.MINUTE, 10)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val delayToFirstRun = calendar.timeInMillis - now

        val nightlyTaskRequest = PeriodicWorkRequest.Builder(NightlyWorker::class.java, 24L, TimeUnit.HOURS)
            .setInitialDelay(delayToFirstRun, TimeUnit.MILLISECONDS)
            .addTag("nightly")
            .build()
        // REPLACE cancels any existing schedule with this name and re-enqueues it on every call.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("nightly", ExistingPeriodicWorkPolicy.REPLACE, nightlyTaskRequest)

        // 15 minutes is the shortest interval WorkManager allows for periodic work.
        val telemetryTaskRequest = PeriodicWorkRequest.Builder(TelemetryWorker::class.java, 15, TimeUnit.MINUTES)
            .setInitialDelay(5, TimeUnit.SECONDS)
            .addTag("telemetry")
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("telemetry", ExistingPeriodicWorkPolicy.REPLACE, telemetryTaskRequest)

        // Only the telemetry tag is observed.
        WorkManager.getInstance(context).getWorkInfosByTagLiveData("telemetry")
            .observe(this, workInfosObserver())

    }


    fun runTelemetry() {
        // Runs on a new thread because the observer runs on the main thread. Any exception,
        // including a null state, is logged and not rethrown.
        Thread {
            try {

                val systemInfo = Telemetry(Workers.state!!.settings, Workers.state!!.context).getSystemInfo()
                Workers.state!!.mq?.publish("android-all", Gson().toJson(systemInfo))

                Transmit(Workers.state!!).reTransmit()

                FileSender(Workers.state!!).sendScreenshots()

            } catch (e: Exception) {
                Timber.e(e, "error in telemetry")
            }
        }.start()

    }

    fun runNightly() {
        // Runs on the caller's thread.
        try {
            Nightly(state!!).executeNightlyTasks()
        } catch (e: Exception) {
            Timber.e(e, "error in nightly")
        }
    }

    private fun workInfosObserver(): Observer<List<WorkInfo>> {
        return Observer { listOfWorkInfo ->
            if (listOfWorkInfo.isNullOrEmpty()) {
                return@Observer
            }

            // Only the first WorkInfo in the list is examined.
            val workInfo = listOfWorkInfo[0]

            Timber.i("state=${workInfo.state.name}")

            when (workInfo.state.name) {
                WorkInfo.State.RUNNING.name -> {
                    if (workInfo.tags.contains("telemetry")) {
                        runTelemetry()
                    }
                    else if (workInfo.tags.contains("nightly")) {
                        runNightly()
                    }
                }
            }
        }
    }

    override fun getLifecycle(): Lifecycle {
        return this.lifecycleRegistry
    }

    /**
     * Moving to DESTROYED removes the observer. This throws if startScheduledTasks never ran,
     * because the registry is still uninitialized.
     */
    fun stop() {
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED)
    }

}
