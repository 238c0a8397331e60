/*
 * Shows modal AlertDialogs for the POS app and hands the user's button choice back to the caller.
 * Every builder is created and shown inside runOnUiThread, so callers may invoke these methods
 * from worker threads. All dialogs are non-cancelable, so pressing a button is the only way to
 * close them. MessageDialog, askOfflineDialog and QuestionDialog return at once and report through
 * callback lambdas, while CutPaperDialog waits for the answer and returns it as a Boolean.
 */
package net.landevan.pos.common.platform

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

import net.landevan.pos.common.interfaces.IPosActivity
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.peripherals.PeripheralManager
import net.landevan.pos.common.utils.AutoResetEvent

import timber.log.Timber

object DialogBuilder {

    /**
     * action runs on the UI thread, from the click handler, after the user presses the single
     * button.
     */
    fun MessageDialog(activity: Activity, title: String, message: String, button: String, action: () -> Unit) {
        activity.runOnUiThread {

            val builder = android.app.AlertDialog.Builder(activity)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setCancelable(false)
            builder.setPositiveButton(button) { dialog, which ->
                Timber.i("action!")
                action()
            }
            builder.show()
        }
    }

    fun askOfflineDialog(appState: IState, offlineAction: () -> Unit, retryAction: () -> Unit) {
        // appState.activity must be non-null here, because !! throws otherwise; the builder itself
        // takes appState.context rather than the activity.
        appState.activity!!.runOnUiThread {
            val builder = android.app.AlertDialog.Builder(appState.context)

            // Missing network details fall back to placeholder text: a null posNetwork or a null
            // IP gives "??", and a null master gives a fixed string.
            val myIpStr = appState.posNetwork?.myIpStr ?: "??"
            val connStatus = if (PeripheralManager.getNetworkState()) "Yhdistetty" else "Ei yhdistetty"
            val master = appState.master ?: "Ei löydetty";

            builder.setTitle("Yhteys pääkassaan katkennut")
            builder.setMessage("Ei yhteyttä pääkassaan. Tarkista verkkoasetukset ja verkon kantama. Voit siirtyä offline-tilaan mutta pöytään tehdyt muutokset menetetään." +
                    "\n\nOma IP: $myIpStr" +
                    "\nPääkassa: $master" +
                    "\nVerkkoyhteyden tila: $connStatus")

            builder.setCancelable(false)
            // Both buttons run their callback first and then call setFullscreen on the activity,
            // which is skipped if appState.activity has become null by then.
            builder.setNeutralButton("Siirry Offline-tilaan") { _, _ ->
                timber.log.Timber.i("offlineAction!")
                offlineAction()
                appState.activity?.setFullscreen()
            }
            builder.setPositiveButton("Yritä uudelleen") { _, _ ->
                Timber.i("offlineAction!")
                retryAction()
                appState.activity?.setFullscreen()
            }
            builder.show()
        }
    }

    fun QuestionDialog(activity: IPosActivity, title: String, message: String, positive: String, positiveAction: () -> Unit, negative: String, negativeAction: () -> Unit) {
        activity.runOnUiThread {
            // The IPosActivity passed in must also be a Context, as PosActivity is; otherwise this
            // cast throws ClassCastException.
            val builder = android.app.AlertDialog.Builder(activity as Context)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setCancelable(false)
            builder.setPositiveButton(positive) { _, _ -> positiveAction() }
            builder.setNegativeButton(negative) { _, _ -> negativeAction() }
            builder.show()
        }
    }

    // Blocks the calling thread until the user answers the dialog
    fun CutPaperDialog(activity: Activity): Boolean {
        var result = false;

        // Must be called off the UI thread: there runOnUiThread runs the block inline, and waitOne
        // would then hold the very thread that delivers the button clicks.
        val event = AutoResetEvent(false);

        activity.runOnUiThread {

            val builder = android.app.AlertDialog.Builder(activity)
            builder.setTitle("Kuittitulostus")
            builder.setCancelable(false)
            builder.setMessage("Katkaise tulostunut kuitti ja paina OK")
            // result is written before event.set(), so the value read after waitOne matches the
            // pressed button: true for OK, false for reprint.
            builder.setNegativeButton("Tulosta uudelleen") { _, _ ->
                result = false;
                event.set();
            }
            builder.setPositiveButton("OK") { _, _ ->
                result = true;
                event.set();
            }
            builder.show()
        }

        event.waitOne()

        return result;
    }
}
