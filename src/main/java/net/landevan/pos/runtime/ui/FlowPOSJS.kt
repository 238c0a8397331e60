/*
 * Bridges JavaScript in a WebView to the POS services. Send parses each JSON payload into an
 * HWMessage on a new thread. MessageLooper then runs HandleMessage, which dispatches on the cmd
 * string to a posServices method, passing the current responder. A RetryableDialogException from a
 * handler opens an offline dialog: one choice marks tables offline and the other reruns the same
 * message on a fresh thread. posServices and the responder are read from the shared AppState on
 * every message, so a message that arrives before either is set is logged and dropped.
 */
package net.landevan.pos.runtime.ui

import android.webkit.JavascriptInterface
import android.widget.Toast
import com.google.gson.Gson
import kotlin.concurrent.thread
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource
import net.landevan.pos.PosServer
import net.landevan.pos.common.data.HWMessage
import net.landevan.pos.common.data.HWMessage2
import net.landevan.pos.common.platform.DialogBuilder
import net.landevan.pos.common.utils.RetryableDialogException
import net.landevan.pos.state.AppState
import timber.log.Timber

@Suppress("unused")
class FlowPOSJS(private val appState: AppState) {
    /**
     * One Gson instance is shared by every Send thread for parsing incoming payloads.
     */
    private val gson = Gson()

    @JavascriptInterface
    fun log(data: String) {
        Timber.i("JS: $data")
    }

    @JavascriptInterface
    fun ShowToast(toast: String) {
        // Requires appState.activity to be set, because the !! throws NullPointerException when it
        // is null.
        Toast.makeText(appState.activity!!, toast, Toast.LENGTH_SHORT).show()
    }

    @OptIn(ExperimentalTime::class)
    @JavascriptInterface
    fun Send(data: String) {
        // Each call gets its own non-daemon thread, so the JavaScript caller returns at once;
        // separate messages can be handled concurrently and finish in any order.
        thread(name = "mando-JSSender", isDaemon = false, start = true) {

            var msg: HWMessage
            try {
                msg = gson.fromJson(data, HWMessage::class.java)
            } catch (e: Exception) {
                Timber.e(e, "Error parsing HWMessage")
                // The parse error is reported through posMessage before the fallback parse is
                // tried, so it appears even when the HWMessage2 fallback succeeds.
                appState.posMessage("error", "Error parsing HWMessage", (e.message ?: "Unknown error"))
                // If the full HWMessage parse fails, the payload is re-read as HWMessage2 and only
                // these seven fields are carried over. If this parse also throws, the message is
                // logged and dropped.
                val m2 = try {
                    gson.fromJson(data, HWMessage2::class.java)
                } catch (e2: Exception) {
                    Timber.e(e2, "Error parsing HWMessage2")
                    return@thread
                }
                msg = HWMessage(cmd = m2.cmd, type = m2.type, id = m2.id, query = m2.query, receipt_number = m2.receipt_number, cashier = m2.cashier, voided = m2.voided)
            }
            // get_status and json_request payloads are not logged here; for other commands,
            // payloads over 128 characters are cut to their first 128 in the log.
            if ((msg.cmd != "get_status") && (msg.cmd != "json_request")) {
                if (data.length > 128) {
                    Timber.d("From JS: ${data.substring(0, 128)}")
                } else
                    Timber.d("From JS: $data")
            }


            // Renaming the thread makes its name show the command being handled; a retry runs on a
            // thread named mando-MessageLooper2 instead.
            Thread.currentThread().name = "mando-JS-${msg.cmd}"
            MessageLooper(msg)
        }
    }

    /**
     * A RetryableDialogException asks the user through askOfflineDialog. The first callback sets
     * tables offline on a new thread, and the second reruns this method with the same message on a
     * new thread, so a retry can raise the dialog again. Any other exception, including the
     * unknown-command one from HandleMessage, is only logged.
     */
    private fun MessageLooper(msg: HWMessage) {
        try {
            HandleMessage(msg)
        } catch (e: RetryableDialogException) {
            DialogBuilder.askOfflineDialog(
                appState,
                {
                    thread(name = "mando-MessageLooper", isDaemon = false, start = true) {
                        // OFFLINE
                        appState.setTablesOffline(true)
                    }
                },
                {
                    Timber.i("retrying")
                    thread(name = "mando-MessageLooper2", isDaemon = false, start = true) {
                        MessageLooper(msg)
                    }
                })
        } catch (e: Exception) {
            Timber.e(e, "FlowPOSJS")
        }
    }

    @OptIn(ExperimentalTime::class)
    private fun HandleMessage(msg: HWMessage) {

        // Both dependencies are re-read from appState on each call; if either is null, the message
        // is dropped without any response being sent.
        val posServices = appState.posServices ?: run {
            Timber.w("HandleMessage: PosServices is null, ignoring ${msg.cmd}")
            return
        }
        val responder = appState._getPosResponder() ?: run {
            Timber.w("HandleMessage: PosResponder is null, ignoring ${msg.cmd}")
            return
        }
        // A monotonic mark keeps the reported duration unaffected by wall-clock changes.
        val timeSource = TimeSource.Monotonic
        val mark = timeSource.markNow()
        // Each cmd maps to one posServices call taking the message and responder; tr_save and
        // tr_save_sync both reach saveTransaction and differ only in its boolean flag, false
        // versus true.
        when (msg.cmd) {
            "get_status" -> posServices.getStatus(msg, responder)
            "get_info" -> posServices.getInfo(msg, responder)
            "get_parameters" -> posServices.getParameters(msg, responder)

            "pos_config" -> posServices.posConfig(msg, responder)
            "pos_params" -> posServices.posParams(msg, responder)
            "pos_close" -> posServices.posClose(msg, responder)
            "pos_open" -> posServices.posOpen(msg, responder)
            "pos_clear" -> posServices.posClear(msg, responder)
            "pos_report" -> posServices.posReport(msg, responder)
            "pos_restart" -> posServices.posRestart(msg, responder)
            "day_report" -> posServices.dayReport(msg, responder)
            "businessday_list" -> posServices.businessDayList(msg, responder)

            "drawer1" -> posServices.drawer(msg, responder)

            "sql_query" -> posServices.sqlQuery(msg, responder)

            "json_request" -> posServices.jsonRequest(msg, responder)
            "json_abort" -> posServices.jsonAbort(msg, responder)

            "table_list" -> posServices.tableList(msg, responder)
            "table_fetch" -> posServices.tableFetch(msg, responder)
            "table_sync" -> posServices.tableSync(msg, responder)
            "table_lock" -> posServices.tableLock(msg, responder)
            "table_unlock" -> posServices.tableUnlock(msg, responder)
            "table_save" -> posServices.tableSave(msg, responder)
            "table_close" -> posServices.tableClose(msg, responder)

            "receipt_open" -> posServices.receiptOpen(msg, responder)
            "receipt_number" -> posServices.receiptNumber(msg, responder)
            "receipt_close" -> posServices.receiptClose(msg, responder)
            "fetch_parked" -> posServices.fetchParked(msg, responder)
            "park_receipt" -> posServices.parkReceipt(msg, responder)

            "tr_save" -> posServices.saveTransaction(msg, responder, false)
            "tr_fetch" -> posServices.fetchTransaction(msg, responder)
            "tr_list" -> posServices.listTransactions(msg, responder)
            "tr_save_sync" -> posServices.saveTransaction(msg, responder, true)

            "eft_abort" -> posServices.eftAbort(msg, responder)
            "eft_set_state" -> posServices.eftSetState(msg, responder)
            "eft_operation" -> posServices.eftOperation(msg, responder)

            "eft_fallback" -> posServices.eftFallback(msg, responder)
            "eft_accept" -> posServices.eftAccept(msg, responder)
            "eft" -> posServices.eft(msg, responder)

            "print_receipt" -> posServices.printReceipt(msg, responder)

            "read_weight" -> posServices.readWeight(msg, responder)
            "read_betting" -> posServices.readBetting(msg, responder)
            "customer_display" -> posServices.customerDisplay(msg, responder)
            "customer_search" -> posServices.customerSearch(msg, responder)

            "order_clear" -> posServices.clearOrder(msg, responder)

            "mq_send" -> {
                posServices.mqSend(msg, responder)
            }

            "kds_send" -> {
                (appState.posServer as? PosServer)?.let {
                    // A null data field is sent to the KDS as an empty string.
                    it.sendOrderToKds(msg.data ?: "")
                }

            }

            "kds_remove" -> {
                (appState.posServer as? PosServer)?.let {
                    it.removeOrderFromKds(msg.order_num)
                }
            }

            else -> {
                // Unknown commands throw; MessageLooper catches and logs the exception, so the
                // page gets no reply from this path.
                throw Exception("command not found ${msg.cmd}")
            }
        }
        // The timing log is reached only when dispatch returns normally, and it skips the same two
        // frequent commands as the receive log.
        val duration = mark.elapsedNow()
        if ((msg.cmd != "get_status") && (msg.cmd != "json_request")) {
            Timber.i("Message ${msg.cmd} handled in $duration")
        }
    }

}
