package net.landevan.pos

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import timber.log.Timber

class TelemetryWorker(appContext: Context, workerParams: WorkerParameters):
    Worker(appContext, workerParams) {


    /**
     * Only logs. The telemetry upload runs from Workers when its observer sees this worker
     * RUNNING.
     */
    override fun doWork(): Result {

        try {
            Timber.i("TelemetryWorker!")
        } catch (e: Exception) {
            Timber.e(e, "Error in NightlyWorker")
        }

        return Result.success()
    }
}
