/*
 * Connects the point-of-sale payment interface to the Renbeza client library. At construction, the
 * options string is parsed once into integrator credentials, target and currency. start() builds
 * the Client and sets isReady, and stop() discards both. payment, refund and cancellation each
 * check readiness, hand a transaction object to the client's transaction manager and return at
 * once. The result arrives later through onSuccess or onFailure, which fill the caller's
 * PaymentData and report it to the listener stored by setListener, so that listener must be set
 * before a transaction for any outcome to be delivered.
 */
package net.landevan.pos.common.eft

import android.graphics.Bitmap

import io.renbeza.client.Client
import io.renbeza.client.ClientOptions
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.Tier
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Integrator
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tipping
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.StoreCard

import net.landevan.pos.common.data.OnPaymentEvent
import net.landevan.pos.common.data.PaymentData
import net.landevan.pos.common.data.PaymentPhase
import net.landevan.pos.common.interfaces.IPaymentPeripheral
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.interfaces.TerminalStatus

import timber.log.Timber

/**
 * Renbeza EFT handler implementation.
 *
 * @param appState Application state providing context
 * @param type EFT device type
 * @param options Optional configuration in key=value format separated by semicolons
 *        Supported options:
 *        - integratorId: Renbeza integrator ID
 *        - integratorSecret: Renbeza integrator secret
 *        - sandbox: "true" for sandbox mode, "false" for production (default: true)
 *        - currency: Currency code (default: "EUR")
 *        Example: "integratorId=SPAY-xxx;integratorSecret=xxx;sandbox=false;currency=EUR"
 */
class RenbezaHandler(
    private val appState: IState,
    private val type: String,
    private val options: String
) : IPaymentPeripheral {

    /**
     * Set only by start() and cleared by stop(). Every transaction method refuses to run while
     * this is null.
     */
    private var client: Client? = null
    /**
     * Becomes true only when start() finishes without an exception, and it changes together with
     * client. status() reports it as the connection state.
     */
    private var isReady = false

    /**
     * Written at the start of each transaction and administration call.
     */
    private var currentPayment: PaymentData? = null
    /**
     * Receives every progress and completion event. While it is null, results are still written
     * into the PaymentData but nobody is told.
     */
    private var eventListener: OnPaymentEvent? = null

    // Configuration parsed from options
    private val integratorId: String
    private val integratorSecret: String
    private val useSandbox: Boolean
    private val currencyCode: String
    /**
     * Request id of the most recent successful payment or refund. cancellation() falls back to it
     * when the PaymentData has no archiveId, so a cancel without an archiveId targets whichever of
     * those finished last.
     */
    private var lastRequestId: String? = null

    /**
     * The three spellings are matched as exact strings, so any other capitalisation of the type
     * name is not in the set.
     */
    companion object {
        /**
         * Returns the set of EFT type names supported by this handler.
         */
        @JvmStatic
        fun name(): Set<String> = setOf("Renbeza", "RenbeZa", "renbeza")
    }

    /**
     * The configuration fields are vals, so they are fixed for the handler's lifetime. Changing
     * the options means building a new handler.
     */
    init {
        // Parse options in key=value format
        val parsedOptions = parseOptions(options)

        integratorId = parsedOptions["integratorId"] ?: "YOUR_INTEGRATOR_ID"
        integratorSecret = parsedOptions["integratorSecret"] ?: "YOUR_INTEGRATOR_SECRET"
        // String.toBoolean() is true only for "true" in any letter case. A value such as "yes" or
        // "1" therefore selects production, while leaving the key out keeps sandbox.
        useSandbox = parsedOptions["sandbox"]?.toBoolean() ?: true
        currencyCode = parsedOptions["currency"] ?: "EUR"
    }

    /**
     * Splits on ";" and then on the first "=" only, so values may themselves contain "=". Entries
     * without "=" are skipped, and a repeated key keeps its last value. Example:
     * "sandbox=false;currency=SEK;junk" gives {sandbox=false, currency=SEK}. Keys and values are
     * trimmed, so " currency = SEK " also works.
     */
    private fun parseOptions(options: String): Map<String, String> {
        // A blank options string yields an empty map, and init then uses the fallback value for
        // every field.
        if (options.isBlank()) return emptyMap()
        return try {
            options.split(";")
                .filter { it.contains("=") }
                .associate { entry ->
                    val (key, value) = entry.split("=", limit = 2)
                    key.trim() to value.trim()
                }
        } catch (e: Exception) {
            // On any exception, parsing gives up entirely and returns an empty map. Every setting
            // then falls back rather than keeping the entries that did parse.
            Timber.w(e, "Failed to parse Renbeza options")
            emptyMap()
        }
    }

    override fun start() {
        Timber.i("Starting RenbezaHandler (sandbox=$useSandbox)")
        Timber.i("Integrator: $integratorId, Currency: $currencyCode")

        try {
            val context = appState.getContext()

            // The secret is passed to the builder as a CharArray rather than a String.
            val integrator = Integrator.Builder()
                .id(integratorId)
                .secret(integratorSecret.toCharArray())
                .kotlinEnvironment()
                .build()

            // useSandbox is the only input that chooses between the sandbox and production
            // targets.
            val target = if (useSandbox) RenbezaTarget.SANDBOX else RenbezaTarget.PRODUCTION

            client = ClientOptions.Builder()
                .context(context)
                .integrator(integrator)
                .target(target)
                .newClient()

            // Reached only if building the integrator and client raised no exception. A failure
            // leaves isReady false, and later transactions report outcome AAC.
            isReady = true
            Timber.i("RenbezaHandler initialized")
        } catch (e: Exception) {
            Timber.e(e, "Failed to initialize Renbeza client")
            isReady = false
        }
    }

    override fun stop() {
        Timber.i("Stopping RenbezaHandler")
        // Drops the client reference. A callback already pending from an earlier request can still
        // fire afterwards and write into its PaymentData.
        client = null
        isReady = false
    }

    override fun printBytes(iso88591bytes: ByteArray) {
    }

    override fun printString(text: String) {
    }

    override fun printBitmap(bm: Bitmap) {
    }

    /**
     * Returns false and reports completion synchronously when the handler is not ready. Otherwise
     * it returns true as soon as the request is queued, so the caller must wait for onPayComplete
     * for the real outcome.
     */
    override fun payment(pd: PaymentData): Boolean {
        if (!isReady || client == null) {
            Timber.w("Renbeza not ready for payment")
            // In this handler, "AAC" is the outcome for every failure, and "TC" is the outcome for
            // a completed transaction.
            pd.outcome = "AAC"
            eventListener?.onPayComplete(pd)
            return false
        }

        currentPayment = pd

        // Notify UI
        eventListener?.onPayProgress(PaymentPhase.WaitingForCardInsertion, "Avataan Renbeza")

        // Convert amount to Amount type
        val paymentAmount = Amount(pd.amount, currencyCode)

        Timber.i("Payment requested: ${pd.amount} $currencyCode")

        // Requests the transaction with no card scheme, no stored card, no surcharge and no
        // tipping. The POS transaction id, if any, is sent as the reference number.
        client?.transactionManager?.requestFor(object : PaymentTransaction {
            override val amount: Amount = paymentAmount
            override val scheme: Scheme? = null
            override val posReferenceNumber: String? = pd.transactionId?.toString()
            override val storeCard: StoreCard? = null
            override val surcharge: Boolean? = false
            override val tipping: Tipping? = null

            // Copies the card and terminal data from the Transaction into the PaymentData before
            // notifying the listener, so the listener sees a fully populated object.
            override fun onSuccess(request: Request, result: Transaction) {
                Timber.i("Renbeza payment success - Transaction: requestId=${result.requestId}, " +
                        "partialPan=${result.partialPan}, aid=${result.aid.aid}, " +
                        "cardName=${result.aid.name}, cardScheme=${result.aid.scheme}, " +
                        "cvm=${result.cvm.name}, batchNumber=${result.batchNumber}, " +
                        "auditNumber=${result.auditNumber}, terminalId=${result.terminalId}, " +
                        "amount=${result.amount}, receipt=${result.receipt != null}")

                // Store requestId for potential cancellation
                lastRequestId = result.requestId

                // The receipt fields below are set to an empty string when the result has no
                // receipt, never to null.
                pd.outcome = "TC"
                pd.archiveId = result.requestId
                pd.cardnumber = result.partialPan
                pd.cardName = result.aid.name
                pd.aid = result.aid.aid
                pd.cvm = result.cvm.name
                pd.batchId = result.batchNumber.toString()
                pd.authNumber = result.auditNumber
                pd.terminalTransId = result.terminalId?.toString()
                pd.entryMethod = "CONTACTLESS"

                // Format receipts for printing at 42 columns
                pd.customerReceipt = result.receipt?.format(42) ?: ""
                // The customer and control receipts both come from the same result.receipt
                // formatted at 42 columns, so their text is identical.
                pd.controlReceipt = result.receipt?.format(42) ?: ""

                eventListener?.onPayComplete(pd)
            }

            // Description priority is failureMessage, then message, then the fixed Finnish text.
            // Progress is reported as Error before completion, so the UI gets the reason before
            // the final result.
            override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
                Timber.w("Renbeza payment failed - Failure: code=${failure.code}, " +
                        "message=${failure.message}, failureMessage=${failure.failureMessage}")
                pd.outcome = "AAC"
                pd.description = failure.failureMessage ?: failure.message ?: "Maksu epäonnistui"
                eventListener?.onPayProgress(PaymentPhase.Error, pd.description ?: "Virhe")
                eventListener?.onPayComplete(pd)
            }
        }) { request ->
            // Use LOCAL receipt tier
            // Set the POS locale (Finnish) and use it as the app locale
            val options = client!!.transactionManager.options(request)
            // These options are set inside the request callback and must precede
            // request.process(), or the request would run with default receipt, locale and timeout
            // settings.
            options.receipt = Tier.LOCAL
            // The locale comes from the country entry "fi". If Countries has no such entry,
            // posLocale becomes null, and appLocale copies that null.
            request.options.posLocale = Country.Countries["fi"]?.locale()
            options.appLocale = request.options.posLocale
            options.switchBackTimeout = 1000  // Wait up to 1 second for user to manually return
            // Nothing is sent until process() is called. Without it, neither onSuccess nor
            // onFailure would ever fire.
            request.process()
        }

        // True only means the request was handed to Renbeza. The result arrives later through
        // onSuccess or onFailure and reaches the listener via onPayComplete.
        return true
    }

    /**
     * Follows the same readiness check, asynchronous return and result mapping as payment().
     * Unlike payment(), it leaves the request options at their defaults before calling process().
     */
    override fun refund(pd: PaymentData): Boolean {
        if (!isReady || client == null) {
            Timber.w("Renbeza not ready for refund")
            pd.outcome = "AAC"
            eventListener?.onPayComplete(pd)
            return false
        }

        currentPayment = pd

        // Notify UI
        eventListener?.onPayProgress(PaymentPhase.WaitingForCardInsertion, "Avataan Renbeza-palautus")

        // Convert amount to Amount type
        val refundAmount = Amount(pd.amount, currencyCode)

        Timber.i("Refund requested: ${pd.amount} $currencyCode")

        client?.transactionManager?.requestFor(object : RefundTransaction {
            override val amount: Amount = refundAmount
            override val scheme: Scheme? = null
            override val posReferenceNumber: String? = pd.transactionId?.toString()

            override fun onSuccess(request: Request, result: Transaction) {
                Timber.i("Renbeza refund success - Transaction: requestId=${result.requestId}, " +
                        "partialPan=${result.partialPan}, aid=${result.aid.aid}, " +
                        "cardName=${result.aid.name}, cardScheme=${result.aid.scheme}, " +
                        "cvm=${result.cvm.name}, batchNumber=${result.batchNumber}, " +
                        "auditNumber=${result.auditNumber}, terminalId=${result.terminalId}, " +
                        "amount=${result.amount}, receipt=${result.receipt != null}")

                // Store requestId for potential cancellation
                lastRequestId = result.requestId

                pd.outcome = "TC"
                pd.archiveId = result.requestId
                pd.cardnumber = result.partialPan
                pd.cardName = result.aid.name
                pd.aid = result.aid.aid
                pd.cvm = result.cvm.name
                pd.batchId = result.batchNumber.toString()
                pd.authNumber = result.auditNumber
                pd.terminalTransId = result.terminalId?.toString()
                pd.entryMethod = "CONTACTLESS"

                // Format receipts for printing at 42 columns
                pd.customerReceipt = result.receipt?.format(42) ?: ""
                pd.controlReceipt = result.receipt?.format(42) ?: ""

                eventListener?.onPayComplete(pd)
            }

            override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
                Timber.w("Renbeza refund failed - Failure: code=${failure.code}, " +
                        "message=${failure.message}, failureMessage=${failure.failureMessage}")
                pd.outcome = "AAC"
                pd.description = failure.failureMessage ?: failure.message ?: "Palautus epäonnistui"
                eventListener?.onPayProgress(PaymentPhase.Error, pd.description ?: "Virhe")
                eventListener?.onPayComplete(pd)
            }
        }) { request ->
            request.process()
        }

        return true
    }

    /**
     * Needs a non-blank request id from either pd.archiveId or lastRequestId. Example: when
     * archiveId is "" and lastRequestId is "abc", "abc" is cancelled; when both are missing,
     * outcome AAC is reported without contacting Renbeza.
     */
    override fun cancellation(pd: PaymentData): Boolean {
        if (!isReady || client == null) {
            Timber.w("Renbeza not ready for cancellation")
            pd.outcome = "AAC"
            eventListener?.onPayComplete(pd)
            return false
        }

        currentPayment = pd

        // Use archiveId from paydata or fall back to lastRequestId
        val requestIdValue: String? = pd.archiveId?.takeIf { it.isNotBlank() } ?: lastRequestId
        // Without any request ID the cancellation is rejected locally and reported as failed
        // before anything is sent to Renbeza.
        if (requestIdValue.isNullOrBlank()) {
            Timber.w("No transaction ID for cancellation")
            pd.outcome = "AAC"
            pd.description = "Tapahtumatunnusta ei löydy"
            eventListener?.onPayComplete(pd)
            return false
        }

        Timber.i("Cancellation requested for: $requestIdValue")

        client?.transactionManager?.requestFor(object : CancelTransaction {
            override val requestId: String? = requestIdValue

            // lastRequestId is left unchanged here, so a second cancel without an archiveId would
            // target the same request again.
            override fun onSuccess(request: Request, result: Transaction) {
                Timber.i("Renbeza cancellation success - Transaction: requestId=${result.requestId}, " +
                        "partialPan=${result.partialPan}, aid=${result.aid.aid}, " +
                        "cardName=${result.aid.name}, cardScheme=${result.aid.scheme}, " +
                        "cvm=${result.cvm.name}, batchNumber=${result.batchNumber}, " +
                        "auditNumber=${result.auditNumber}, terminalId=${result.terminalId}, " +
                        "receipt=${result.receipt != null}")

                pd.outcome = "TC"
                // archiveId is replaced with the request id carried by the cancellation result.
                pd.archiveId = result.requestId
                pd.cardnumber = result.partialPan
                pd.cardName = result.aid.name
                pd.aid = result.aid.aid
                pd.cvm = result.cvm.name
                pd.batchId = result.batchNumber.toString()
                pd.authNumber = result.auditNumber
                pd.terminalTransId = result.terminalId?.toString()
                pd.entryMethod = "CONTACTLESS"

                // Format receipts for printing at 42 columns
                pd.customerReceipt = result.receipt?.format(42) ?: ""
                pd.controlReceipt = result.receipt?.format(42) ?: ""

                eventListener?.onPayComplete(pd)
            }

            override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
                Timber.w("Renbeza cancellation failed - Failure: code=${failure.code}, " +
                        "message=${failure.message}, failureMessage=${failure.failureMessage}")
                pd.outcome = "AAC"
                pd.description = failure.failureMessage ?: failure.message ?: "Peruutus epäonnistui"
                eventListener?.onPayProgress(PaymentPhase.Error, pd.description ?: "Virhe")
                eventListener?.onPayComplete(pd)
            }
        }) { request ->
            request.process()
        }

        return true
    }

    override fun accept(text: String) {
    }

    /**
     * Only logs the request. No pending Renbeza transaction is stopped, and no callback is
     * triggered.
     */
    override fun abort() {
        Timber.d("Renbeza abort requested")
    }

    /**
     * Both LAUNCH and SETTINGS open the Renbeza app through the config manager. Every other type
     * completes at once with outcome AAC.
     */
    override fun administration(type: String, pd: PaymentData) {
        currentPayment = pd

        when (type) {
            "LAUNCH", "SETTINGS" -> {
                // Only client is checked here, not isReady. start() and stop() set both together,
                // so the two checks agree.
                if (client == null) {
                    Timber.w("Renbeza client not initialized")
                    pd.outcome = "AAC"
                    eventListener?.onPayComplete(pd)
                    return
                }

                Timber.i("Renbeza launch requested")
                client?.configManager?.requestFor(object : LaunchRenbeza {
                    override fun onSuccess(request: Request, result: Boolean) {
                        Timber.i("Renbeza app launched: $result")
                        // The outcome is ACCEPTED whenever the launch callback succeeds, whether
                        // the returned Boolean is true or false. That Boolean is only logged.
                        pd.outcome = "ACCEPTED"
                        eventListener?.onPayComplete(pd)
                    }

                    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
                        Timber.w("Failed to launch Renbeza: ${failure.failureMessage}")
                        pd.outcome = "AAC"
                        // Unlike the transaction failures, this fallback skips failure.message and
                        // goes straight from failureMessage to the fixed text.
                        pd.description = failure.failureMessage ?: "Renbeza-sovelluksen avaaminen epäonnistui"
                        eventListener?.onPayComplete(pd)
                    }
                }) { request ->
                    request.process()
                }
            }
            else -> {
                Timber.w("Unsupported administration type: $type")
                pd.outcome = "AAC"
                eventListener?.onPayComplete(pd)
            }
        }
    }

    /**
     * Replaces any earlier listener. Callbacks from requests already in flight go to whichever
     * listener is set when they fire.
     */
    override fun setListener(listener: OnPaymentEvent) {
        this.eventListener = listener
    }

    /**
     * Builds a fresh TerminalStatus on each call from isReady and useSandbox. The type, terminal
     * id and connection values are fixed literals, and the boolean states are given as the strings
     * "true" and "false".
     */
    override fun status(): TerminalStatus {
        return TerminalStatus().apply {
            type = "RENBEZA"
            connected = if (isReady) "true" else "false"
            terminalId = "renbeza"
            terminalType = if (useSandbox) "SANDBOX" else "PRODUCTION"
            connection = "APPSWITCH"  // Uses app switch connection
            isOpen = isReady.toString()
        }
    }
}
