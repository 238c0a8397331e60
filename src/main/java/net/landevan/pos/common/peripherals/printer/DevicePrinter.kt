/*
 * Prints plain text by handing it to another app through an Android intent instead of writing to a
 * port. The text runs through Plain.format and is split into lines. Each line becomes a
 * SeitaTextRow, and Gson serializes the whole list to JSON, which is sent as the "Receipt" extra
 * with "Type" set to "json".
 */
package net.landevan.pos.common.peripherals.printer

import android.content.Context
import android.content.Intent

import com.google.gson.Gson

import java.io.ByteArrayOutputStream

import net.landevan.pos.common.data.IDevicePrinter
import net.landevan.pos.common.data.PrinterState
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.peripherals.encoding.Plain

import timber.log.Timber

class DevicePrinter(private val appState: IState, port: String): IDevicePrinter {
    val gson = Gson()

    override fun start() {
    }

    override fun stop() {
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun print(text: String) {
        printString(appState.context, text)
    }

    override fun printRaw(s: ByteArrayOutputStream) {
    }

    override fun printGraphics(text: String, drawer: Boolean) {
    }

    override fun drawerControl(): Boolean {
        return false
    }

    override fun getState(): PrinterState {
        return PrinterState(false)
    }

    private fun printString(context: Context, s: String) {
        val js = Plain.format(s)
        // Splitting on "\n" keeps blank lines, so "A\n\nB" gives three rows and the spacing
        // survives.
        val dta = js.split("\n")
        val prnt = SeitaPrintText(ArrayList())
        dta.forEach {
            if (it.isEmpty()) {
                // A blank line becomes a row with both fields null. Every other line goes out with
                // font size 22.
                prnt.receipt.add(SeitaTextRow(null, null))
            } else {
                prnt.receipt.add(SeitaTextRow(it, 22))
            }
        }
        val json = gson.toJson(prnt)
        Timber.d("print json $json")
        val intent = Intent("fi.seita.action.PRINT")
        intent.putExtra("Type", "json")
        intent.putExtra("Receipt", json)
        val pm = context.packageManager
        // Any exception from starting the activity or sending the broadcast is logged and
        // swallowed, so print gives its caller no sign of failure.
        try {
            if (intent.resolveActivity(pm) != null) { // intent can be handled
                Timber.i("print 1")
                context.startActivity(intent)
            } else { // intent can't be handled, use broadcast
                Timber.i("print 2")
                context.sendBroadcast(intent)
            }
        } catch (e: Exception) {
            Timber.e(e, "error in print")
        }
    }
}
