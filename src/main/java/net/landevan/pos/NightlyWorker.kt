package net.landevan.pos

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

class NightlyWorker(appContext: Context, workerParams: WorkerParameters):
    Worker(appContext, workerParams) {

    /**
     * Always completes with success straight away; the work itself does nothing.
     */
    override fun doWork(): Result {
        return Result.success()
    }
}
