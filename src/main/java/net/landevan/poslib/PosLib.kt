/*
 * Wraps the native library jniapi and routes point-of-sale commands both ways. initialize()
 * creates a native instance and stores its handle in posPtr, and process() then forwards command
 * strings to that instance through apicall. process_cmd() runs the other way: it parses JSON
 * command strings with Gson and hands each one to the registered Callbacks. initialize() must
 * succeed before process() does any work, and callbacks should be set before commands arrive, or
 * most commands are dropped.
 */
package net.landevan.poslib

import android.system.ErrnoException
import android.system.Os
import com.google.gson.Gson
import timber.log.Timber

object PosLib {
    /**
     * Runs once, on first access to the object, so the external functions are linked before any of
     * them is called.
     */
    init {
        System.loadLibrary("jniapi")
    }
    external fun hello(input: String): String
    external fun init(dbpath: String): Long
    external fun dispose(posPtr: Long)
    external fun apicall(posPtr: Long, input: String): String

    private val gson = Gson()

    /**
     * Every method except onOrderNumber has a default body, so an implementer only has to supply
     * onOrderNumber.
     */
    interface Callbacks {
        fun onSaveTransaction(receipt: String, type: String, total: Long, created: String,
                              cashier: String, businessDay: String, voided: Boolean, salesData: String?) {}
        fun onOrderNumber(): String
        fun onPrintString(text: String, printer: String) {}
        @Throws(InterruptedException::class)
        fun onEft(transaction_type: Long, originalTransactionId: String?, total: Long,
                  cashback: Long, tender_id: String?): String = ""
        fun onEftAbort() {}
        fun onCashDrawer() {}
    }

    /**
     * While this is null, commands are logged and ignored: order_number returns "0", eft returns
     * "{}" and the others return "OK!".
     */
    var callbacks: Callbacks? = null

    @JvmStatic
    fun process_cmd(message: String): String {
        return try {
            Timber.i("Received message: $message")
            val cmd = gson.fromJson(message, AndroidCmd::class.java)
            Timber.i("Received command: $cmd")

            // Only order_number and eft return the callback's result. Every other command, unknown
            // names included, falls through to "OK!", and any exception (for example malformed
            // JSON) yields "ERROR".
            when (cmd.cmd) {
                "save_transaction" -> {
                    Timber.i("Saving transaction")
                    callbacks?.onSaveTransaction(
                        cmd.data ?: "{}",
                        cmd.receipt_type ?: "",
                        cmd.total,
                        cmd.created ?: "",
                        cmd.cashier ?: "",
                        cmd.business_day ?: "",
                        cmd.voided,
                        cmd.sales_data
                    )
                }
                "order_number" -> {
                    Timber.i("Getting order number")
                    return callbacks?.onOrderNumber() ?: "0"
                }
                "print_string" -> {
                    Timber.i("Printing receipt")
                    callbacks?.onPrintString(cmd.data ?: "", cmd.printer ?: "")
                }
                "eft" -> {
                    Timber.i("Processing EFT")
                    return callbacks?.onEft(
                        cmd.eft_transaction_type ?: 0L,
                        cmd.eft_original_transaction_id,
                        cmd.total,
                        cmd.eft_cashback ?: 0L,
                        cmd.eft_tender_id
                    ) ?: "{}"
                }
                "eft_abort" -> {
                    Timber.i("Aborting EFT")
                    callbacks?.onEftAbort()
                }
                "cash_drawer" -> {
                    Timber.i("Opening cash drawer")
                    callbacks?.onCashDrawer()
                }
                else -> {
                    // Ignore other commands
                }
            }

            "OK!"
        } catch (e: Exception) {
            Timber.e("Error processing command: $e")
            "ERROR"
        }
    }

    /**
     * Zero means there is no native instance, and process() rejects calls while it stays zero.
     */
    private var posPtr: Long = 0L

    @Throws(ErrnoException::class)
    fun initialize(dbpath: String): String {
        // Set before the first native call so the Rust side prints backtraces on panic.
        Os.setenv("RUST_BACKTRACE", "1", true)
        val rustString = hello("world!!")
        Timber.i("jniapi test: $rustString")
        // Calling initialize again releases the old handle before replacing it, so the old
        // instance is not leaked.
        if (posPtr != 0L) {
            Timber.w("PosLib already initialized, disposing previous instance")
            dispose(posPtr)
        }
        // A zero return from init marks failure, which leaves the object uninitialized.
        posPtr = init(dbpath)
        Timber.i("jniapi init: $posPtr")
        return if (posPtr != 0L) {
            "OK"
        } else {
            Timber.e("Failed to initialize PosLib")
            "ERROR: Failed to initialize PosLib"
        }
    }

    fun process(cmd: String): String {
        Timber.i("POSLIB: Processing command: $cmd")
        if (posPtr == 0L) {
            Timber.e("POSLIB: PosLib not initialized")
            return "ERROR: PosLib not initialized"
        }
        val resp = apicall(posPtr, cmd)
        Timber.i("POSLIB: Response: $resp")
        return resp
    }
}
