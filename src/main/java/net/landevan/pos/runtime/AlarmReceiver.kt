package net.landevan.pos.runtime

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import timber.log.Timber

/**
 * Relaunches MainActivity after restartApp: setAlarm schedules an RTC alarm 4000 ms ahead whose
 * broadcast reaches this receiver, which starts the activity in a new task.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Timber.i("AlarmReceiver: restarting MainActivity")
        context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        fun setAlarm(context: Context) {
            val pendingIntent = PendingIntent.getBroadcast(context, 123456, Intent(context, AlarmReceiver::class.java), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val mgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            mgr[AlarmManager.RTC, System.currentTimeMillis() + 4000] = pendingIntent
        }
    }
}
