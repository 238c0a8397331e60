/*
 * Drives a card payment terminal over a serial or TCP link, chosen by the configured type, and
 * turns the terminal's frames into payment callbacks. start opens the link, and when the link
 * reports a connection, onConnect starts Loop on a background thread. Loop reads frames one at a
 * time, updates the current PaymentData and hands each listener call to a new short-lived thread.
 * payment, cancellation, refund, administration, abort and accept send commands from caller
 * threads, taking serialLock around their sends, as Loop does around its reads. stop sets loopDone
 * and waits for Loop to signal stopEvent before closing the link.
 */
package net.landevan.pos.eft.vf

import android.graphics.Bitmap

import kotlin.concurrent.thread

import net.landevan.pos.common.data.OnPaymentEvent
import net.landevan.pos.common.data.PaymentData
import net.landevan.pos.common.data.PaymentPhase
import net.landevan.pos.common.interfaces.IPaymentPeripheral
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.interfaces.TerminalStatus
import net.landevan.pos.common.utils.AutoResetEvent

import timber.log.Timber

/**
 * type must be one of the strings from name(), or init throws; options is passed on only to
 * SerialComm.
 */
class VfHandler2(private val appState: IState, private val type: String, private val options: String) : IPaymentPeripheral {

    companion object {
        @JvmStatic
        fun name() : Set<String> = setOf("Verifone", "VerifoneSelfService", "VerifoneTcp")
        /**
         * Companion fields belong to the class, so every instance in the process reads and writes
         * the same three flags; loop_running is true from the start of Loop until it quits.
         */
        var loop_running = false
        /**
         * Starts true and is set false by Loop when it begins; stop, a failed startup query or
         * eleven consecutive read errors set it true, and the while loop exits at its next check.
         */
        var loopDone: Boolean = true
        /**
         * Set by start before opening the link and cleared by stop or by a failed open, so a
         * second start is logged and ignored while a link is open.
         */
        var comm_active: Boolean = false
    }

    /**
     * Assigned once in init; every read and write to the terminal goes through it.
     */
    private val comm: IVfComm
    /**
     * True only for the "VerifoneSelfService" type; it turns on the idle and wait screens and
     * suppresses the card-removal prompt.
     */
    private val selfService: Boolean
    /**
     * Monitor for the link: Loop holds it while reading a frame, and the command methods hold it
     * while sending, so reads and those sends do not overlap.
     */
    val serialLock = ""
    var port: String = ""

    private val messageBuilder = MessageBuilder()
    /**
     * Set by payment, cancellation and refund before their command is sent; Loop dereferences it
     * with !! when status or result frames arrive, so such a frame before any transaction throws
     * inside the loop and counts as an error.
     */
    private var currentPayment: PaymentData? = null
    private var listener: OnPaymentEvent? = null
    /**
     * Set to PaymentInProgress after a command is sent, AbortSent by abort, and Idle when Loop
     * handles a 1000–1999 result code.
     */
    private var state : State = State.Idle
    private var sequenceNumber: String = ""
    /**
     * Replaced by every TransactionStatus frame; accept() reads its resultCode to decide which
     * command answers the terminal's question.
     */
    private var lastStatus: TransactionStatus? = TransactionStatus()

    /**
     * Math.random() is in [0, 1), so this is 0 to 9999; it only tags log lines to tell instances
     * apart.
     */
    private val instanceId = (Math.random() * 10000).toInt()
    /**
     * Set by Loop as it quits; stop waits on it before closing the link.
     */
    private val stopEvent = AutoResetEvent(false)

    /**
     * Step of the status query chain started by a WakeupECR frame: 1 awaits the s00 reply, 2 the
     * s02 reply, 99 the s99 reply, and -1 means no query is pending.
     */
    var deviceStatusSequence: Int = -1

    // terminal info
    private var terminalStatus: String = ""
    /**
     * These cached strings are filled either by getTerminalInfo at loop start or by the
     * DeviceStatus chain, and status() copies them out; they stay empty until the terminal has
     * answered.
     */
    private var terminalEnvironment: String = ""
    private var terminalTcsMsgAvailable: String = ""
    private var terminalSoftware: String = ""
    private var terminalFeatures: String = ""

    init {
        // Both serial types share SerialComm built from options; they differ only in selfService,
        // which changes screen and prompt handling.
        when(type) {
            "Verifone" -> {
                comm = SerialComm(appState, options)
                selfService = false
            }
            "VerifoneTcp" -> {
                comm = TcpComm(5000)
                selfService = false
            }
            "VerifoneSelfService" -> {
                comm = SerialComm(appState, options)
                selfService = true
            }
            else -> {
                // Any other type makes construction fail, so no handler exists without a link.
                throw Exception("verifone configuration error")
            }
        }
    }

    /**
     * Logs both the enum and its raw value for phase and result code, plus the integer code, so
     * the raw values sit beside the enum names in the log.
     */
    private fun logStatus(status: TransactionStatus) {
        Timber.i("[Status/${instanceId}] Phase=[${status.transactionPhase}/${status.transactionPhase.value}] ResultCode=[${status.resultCode}/${status.resultCode.value}/${status.resultCodeInt}] ExtraInfo1=[${status.extraInfo1}] ExtraInfo2=[${status.extraInfo2}]")
    }

    /**
     * Runs on the loop thread before polling starts, issuing s00, s02 and s99 as three
     * request/reply pairs read directly, without serialLock. An empty s00 reply skips the other
     * two queries and leaves the cached fields as they were.
     */
    private fun getTerminalInfo() {
        comm.SendFrame("s00")
        val response = comm.ReadFrame()
        Timber.d("DeviceControl status=${response}")

        if(response.length > 0) {
            // For the s00 reply, indices 1–4 are the status, index 5 is skipped, index 6 is the
            // environment flag ('0' gives "production", any other character "test") and index 7
            // the TCS flag; a reply of one to seven characters throws here, and Loop then ends
            // before polling.
            terminalStatus = response.substring(1, 5)
            terminalEnvironment = if (response.substring(6, 7) == "0") "production" else "test"
            terminalTcsMsgAvailable = response.substring(7, 8)

            comm.SendFrame("s02")
            val response = comm.ReadFrame()
            Timber.d("DeviceControl software=${response}")
            // Everything from index 8 on is kept; a reply shorter than eight characters throws,
            // with the same effect on Loop.
            terminalSoftware = response.substring(8)

            comm.SendFrame("s99")
            val response2 = comm.ReadFrame()
            Timber.d("DeviceControl mode status=${response2}")
            terminalFeatures = response2.substring(8)
        }
        // Reported whether or not the terminal answered, so the status shown reflects whatever is
        // cached.
        appState.reportStatus()
    }

    /**
     * Only in self-service mode: sends a two-line display command and reads one frame as its
     * reply, consuming it so Loop's dispatch never sees it.
     */
    private fun showIdle() {
        if(selfService) {
            comm.SendFrame(messageBuilder.buildDisplayScreenCommand(arrayListOf("", "TERVETULOA"), arrayListOf('l', 'l'), arrayListOf('c', 'c')))
            val discard = comm.ReadFrame()
        }
    }
    /**
     * Same pattern as showIdle with a different second line; Loop calls it when a card-inserted
     * terminal event arrives.
     */
    private fun showWait() {
        if(selfService) {
            comm.SendFrame(messageBuilder.buildDisplayScreenCommand(arrayListOf("", "ODOTA SUMMAA"), arrayListOf('l', 'l'), arrayListOf('c', 'c')))
            val discard = comm.ReadFrame()
        }
    }

    /**
     * Runs on the thread made by onConnect until loopDone is true. Each pass reads one frame and
     * dispatches on its first character, or on its whole text for "720" and "721"; each branch
     * ends with continue, so a frame is handled by one branch only.
     */
    private fun Loop() {
        // Both flags are set before the first read, so a later onConnect sees them and does not
        // start a second loop.
        loop_running = true
        loopDone = false

        var errorCount = 0
        Timber.i("[${instanceId}] Loop starting")

        try {
            // A failure in the startup queries or idle screen sets loopDone, so the while loop is
            // skipped and the method goes straight to its quitting steps.
            getTerminalInfo()
            showIdle()
        } catch (e: Exception) {
            Timber.e(e, "Error while getting terminal information")
            loopDone = true
        }

        while (!loopDone) {
            try {
                var answer = ""

                // The read happens under serialLock, so a command method cannot send while a frame
                // is being read.
                synchronized(serialLock) {
                    answer = comm.ReadFrame()
                }
                errorCount = 0

                // An empty read means no frame was available; the loop sleeps 100 ms and polls
                // again, and this still counts as a successful read for errorCount.
                if (answer == "") {
                    Thread.sleep(100)
                    continue
                }

                // Status frames are handled in three passes over the same status: the 2000-range
                // request codes, then the phase prompts, then the 1000-range and 9000-range final
                // declines.
                if (answer[0] == MessageType.TransactionStatus.value) {
                    val status = messageBuilder.GetTransactionStatus(answer)
                    logStatus(status)
                    lastStatus = status

                    if (status.resultCode == ResultCode.CVMRequired) {
                        Timber.i("CVMRequired received")
                    }

                    // Codes 2000 through 2998 (2999 falls outside) are requests from the terminal;
                    // the four question codes ask the listener, whose answer comes back through
                    // accept(), ApplicationSelected resends the purchase, and any other code in
                    // the range makes Loop call abort().
                    if (status.resultCodeInt >= 2000 && status.resultCodeInt < 2999) {
                        when (status.resultCode) {
                            ResultCode.AcceptFallback -> {
                                // Listener calls run on a fresh thread so the loop keeps reading;
                                // currentPayment!! is evaluated on that thread, so a missing
                                // payment throws there and not in the loop's catch.
                                thread (name="tillpoint-VfFallback") {
                                    checkListenerActive()
                                    listener?.onPayQuestion(currentPayment!!, PaymentPhase.WaitingForCardInsertion, "Sallitaanko Mg-Juova?")
                                }
                            }
                            ResultCode.PerformPinBypass -> {
                                thread (name="tillpoint-VfPinBypass") {
                                    checkListenerActive()
                                    listener?.onPayQuestion(currentPayment!!, PaymentPhase.CardHolderVerification, "Sallitaanko PIN-ohitus?")
                                }
                            }
                            ResultCode.ManualAuthorization -> {
                                thread (name="tillpoint-VfAuthorization") {
                                    checkListenerActive()
                                    // extraInfo1 from the status frame is appended to the prompt
                                    // text shown to the operator.
                                    listener?.onPayQuestion(currentPayment!!, PaymentPhase.Authorization, "Soita varmennus ${status.extraInfo1}")
                                }
                            }
                            ResultCode.CheckId -> {
                                thread (name="tillpoint-VfCVM") {
                                    checkListenerActive()
                                    listener?.onPayQuestion(currentPayment!!, PaymentPhase.CardHolderVerification, "Tarkista henkilöllisyys. Ok?")
                                }
                            }
                            ResultCode.ApplicationSelected -> {
                                thread (name="tillpoint-VfApp") {
                                    // Rebuilds the same purchase command from currentPayment with
                                    // empty extra arguments and sends it under serialLock from the
                                    // new thread.
                                    val commandToSend = messageBuilder.buildTransactionCommand(currentPayment!!, "", "", TransactionType.Purchase, "")
                                    synchronized(serialLock) {
                                        comm.SendFrame(commandToSend)
                                    }
                                }
                            }
                            else -> { abort() }
                        }
                    }

                    // Runs for every status frame, including those already handled above; it only
                    // reports progress and never changes the payment.
                    when(status.transactionPhase) {
                        TransactionPhase.QuestionForAcceptance -> Timber.i("QuestionForAcceptance")
                        TransactionPhase.ApplicationSelection -> {
                            thread (name="tillpoint-VfAcceptance") {
                                checkListenerActive()
                                listener?.onPayProgress(PaymentPhase.ApplicationSelection, "Maksutapa?")
                            }
                        }
                        TransactionPhase.LanguageSelection -> {
                            thread (name="tillpoint-VfLanguage") {
                                checkListenerActive()
                                listener?.onPayProgress(PaymentPhase.LanguageSelection, "Kieli?")
                            }
                        }
                        TransactionPhase.Authorization -> {
                            thread (name="tillpoint-VfAuthorization") {
                                checkListenerActive()
                                listener?.onPayProgress(PaymentPhase.Authorization, "Varmennus")
                            }
                        }
                        TransactionPhase.CVM -> {
                            thread (name="tillpoint-VfCVM2") {
                                checkListenerActive()
                                listener?.onPayProgress(PaymentPhase.CardHolderVerification, "Syötä PIN ja OK")
                            }
                        }
                        TransactionPhase.WaitingForCard -> {
                            thread (name="tillpoint-VfCardInsertion") {
                                checkListenerActive()
                                listener?.onPayProgress(PaymentPhase.WaitingForCardInsertion, "Lue Kortti")
                            }
                        }
                        TransactionPhase.WaitingForMagstripe -> {
                            thread (name="tillpoint-VfCardInsertion2") {
                                checkListenerActive()
                                listener?.onPayProgress(PaymentPhase.WaitingForCardInsertion, "Lue Mg-Juova")
                            }
                        }
                        TransactionPhase.TransactionReady -> {
                            thread (name="tillpoint-VfCardRemoval") {
                                checkListenerActive()
                                // In self-service mode TransactionReady produces no listener call.
                                if (!selfService)
                                    listener?.onPayProgress(PaymentPhase.WaitingForCardRemoval, "Ota kortti")
                            }
                        }
                        else -> {
                            Timber.d("NOOP")
                        }
                    }

                    // Inclusive range: 1000 and 1999 both count as a decline by the terminal
                    // itself.
                    if (status.resultCodeInt >= 1000 && status.resultCodeInt <= 1999) {
                        Timber.i("Codes 1000 – 1999, transaction is stopped due to an error or restriction")
                        // The generic outcome and description are set first; the when below only
                        // overrides the description, so a code without a case keeps the generic
                        // text.
                        currentPayment!!.outcome = "AAC"
                        currentPayment!!.description = "HYLÄTTY"

                        when (status.resultCode) {
                            ResultCode.UnknownCard2 -> {
                                currentPayment!!.description = "TUNTEMATON KORTTI"
                            }
                            ResultCode.UnableToReadChip -> {
                                currentPayment!!.description = "SIRUA EI VOI LUKEA"
                            }
                            ResultCode.TransactionInterruptedByCardRemoval -> {
                                currentPayment!!.description = "KORTTI OTETTU LUKIJASTA"
                            }
                            ResultCode.TransactionInterruptedByCustomer -> {
                                currentPayment!!.description = "ASIAKAS KESKEYTTI TAPAHTUMAN"
                            }
                            ResultCode.CardNotValid -> {
                                currentPayment!!.description = "KORTTI EI VOIMASSA"
                            }
                            ResultCode.CardExpired -> {
                                currentPayment!!.description = "KORTTI EI VOIMASSA"
                            }
                            ResultCode.CardBlacklisted -> {
                                currentPayment!!.description = "KORTTI SULJETTU"
                            }
                            ResultCode.OriginalTransactionNotFound -> {
                                currentPayment!!.description = "ALKUP. TAPAHTUMAA EI LÖYDY"
                            }
                            ResultCode.ReversalNotAllowed -> {
                                currentPayment!!.description = "HYVITYS EI SALLITTU"
                            }
                            ResultCode.MessageSyntaxError -> {
                                currentPayment!!.description = "SIS. VIRHE"
                            }
                            ResultCode.PaymentMethodNotInWhitelist -> {
                                currentPayment!!.description = "MAKSUTAPA EI SALLITTU"
                            }
                            ResultCode.TerminalError -> {
                                currentPayment!!.description = "PÄÄTEVIRHE"
                            }
                            ResultCode.OperationTimeout -> {
                                currentPayment!!.description = "AIKAKATKAISU"
                            }
                            ResultCode.FallbackBeforeChip -> {
                                currentPayment!!.description = "HYLÄTTY"
                            }
                            ResultCode.LastPinTry -> {
                                currentPayment!!.description = "HYLÄTTY"
                            }
                            ResultCode.ApplicationNotAllowed -> {
                                currentPayment!!.description = "EI SALLITTU MAKSUTAPA"
                            }
                            ResultCode.PinBypassNotAllowed -> {
                                currentPayment!!.description = "OHITUS EI SALLITTU"
                            }
                            ResultCode.AuthorizationCheckDigitError2 -> {
                                currentPayment!!.description = "VARM.TUNNUS. VÄÄRIN"
                            }
                            ResultCode.AmountLowerLimit -> {
                                currentPayment!!.description = "SUMMA LIIAN PIENI"
                            }
                            ResultCode.AmountMaxLimit -> {
                                currentPayment!!.description = "SUMMA LIIAN SUURI"
                            }
                            ResultCode.ServiceNotAllowed -> {
                                currentPayment!!.description = "EI SALLITTU"
                            }
                            ResultCode.TransactionAutomaticallyCancelled -> {
                                currentPayment!!.description = "HYLÄTTY"
                            }
                            ResultCode.TerminalCannotProcessCard -> {
                                currentPayment!!.description = "KORTTIA EI VOI LUKEA"
                            }
                            ResultCode.NetworkProblem -> {
                                currentPayment!!.description = "VERKKOVIRHE"
                            }
                            ResultCode.PreauthorizationNotFound -> {
                                currentPayment!!.description = "HYLÄTTY"
                            }
                            ResultCode.PreauthorizationExpirationDateInvalid -> {
                                currentPayment!!.description = "HYLÄTTY"
                            }
                            else -> Timber.d("NOOP ResultCode")
                        }

                        Timber.i("Reason: ${currentPayment!!.description}")
                        // The thread reads currentPayment when it runs, so it reports whatever
                        // payment is current at that moment.
                        thread (name="tillpoint-VfComplete") {
                            checkListenerActive()
                            listener?.onPayProgress(PaymentPhase.Error, currentPayment!!.description!!)
                            listener?.onPayComplete(currentPayment!!)
                        }
                        // Only this range returns state to Idle before showing the idle screen.
                        state = State.Idle
                        showIdle()
                    }

                    // Inclusive range: the code minus 9000 is passed to ConvertError, so only 0 to
                    // 999 reach it.
                    if (status.resultCodeInt >= 9000 && status.resultCodeInt <= 9999) {
                        Timber.i("Codes 9000 – 9999, declined authorization result (Online)")
                        currentPayment!!.outcome = "AAC"
                        // For example, resultCodeInt 9116 gives 116 and "0116 Ei myyntilupaa";
                        // 9930 gives 930 and its early return; 9150 matches no case and yields an
                        // empty description.
                        currentPayment!!.description = ConvertError(status.resultCodeInt - 9000)
                        Timber.i("Reason: ${currentPayment!!.description}")
                        thread (name="tillpoint-VfError") {
                            checkListenerActive()
                            listener?.onPayProgress(PaymentPhase.Error, currentPayment!!.description!!)
                            listener?.onPayComplete(currentPayment!!)
                        }
                        showIdle()
                    }
                    // A status frame never falls through to the other message-type checks below.
                    continue
                }

                // Both result frame types are parsed against currentPayment, so
                // GetTransactionResult receives the live PaymentData object.
                if (answer[0] == MessageType.TransactionResult.value || answer[0] == MessageType.TransactionResultEx.value) {
                    val result = messageBuilder.GetTransactionResult(answer, currentPayment!!)
                    thread (name="tillpoint-VfTransactionResponse") {
                        Timber.d("[${instanceId}] handleTransactionResponse: Payment Completed")
                        checkListenerActive()
                        // listener is read on the spawned thread when it runs, not when the frame
                        // was parsed.
                        if(listener != null) {
                            listener?.onPayProgress(PaymentPhase.Complete, "HYVÄKSYTTY")
                            listener?.onPayComplete(currentPayment!!)
                            Timber.d("[${instanceId}] handleTransactionResponse done")
                        } else {
                            listener?.onPayProgress(PaymentPhase.Error, "SISÄINEN VIRHE")
                            listener?.onPayComplete(currentPayment!!)
                        }
                    }
                    showIdle()
                    continue
                }

                // These two checks compare the whole frame text, so "720" and "721" are matched
                // only as complete frames.
                if(answer == "720") {
                    Timber.i("720 received")
                    continue
                }

                if(answer == "721") {
                    Timber.i("721 received")
                    // A "721" frame closes the current payment as not approved with a cancelled
                    // description, reported like the other declines.
                    currentPayment!!.outcome = "AAC"
                    currentPayment!!.description = "KESKEYTETTY"
                    thread (name="tillpoint-VfAbort") {
                        Timber.i("handleAbortMessage: abort completed")
                        checkListenerActive()
                        listener?.onPayProgress(PaymentPhase.Error, currentPayment!!.description!!)
                        listener?.onPayComplete(currentPayment!!)
                        Timber.d("handleAbortMessage done")
                    }
                    showIdle()
                    continue
                }

                // Answers the frame by resending the purchase command, this time with
                // sequenceNumber as the sequence argument.
                if (answer[0] == MessageType.VerifySignature.value) {
                    val commandToSend = messageBuilder.buildTransactionCommand(currentPayment!!, sequenceNumber, "", TransactionType.Purchase, "")
                    synchronized(serialLock) {
                        comm.SendFrame(commandToSend)
                    }
                    continue
                }

                // Starts the asynchronous version of getTerminalInfo: s00 is sent now, and the
                // replies come back as DeviceStatus frames through this loop.
                if(answer[0] == MessageType.WakeupECR.value) {
                    synchronized(serialLock) {
                        comm.SendFrame("s00")
                    }
                    // Set after the send so the next DeviceStatus frame is parsed as the s00
                    // reply.
                    deviceStatusSequence = 1
                    continue
                }

                // Each reply advances the chain 1 → 2 → 99 → -1 and sends the next query. A frame
                // arriving while the step is -1 matches no branch and is dropped, and a
                // one-character frame is skipped without advancing.
                if(answer[0] == MessageType.DeviceStatus.value) {
                    if(answer.length > 1) {
                        when(deviceStatusSequence) {
                            1 -> {
                                terminalStatus = answer.substring(1, 5)
                                // Same offsets as in getTerminalInfo: status at indices 1–4,
                                // environment flag at 6, TCS flag at 7.
                                terminalEnvironment = if(answer.substring(6, 7) == "0") "production" else "test"
                                terminalTcsMsgAvailable = answer.substring(7, 8)
                                deviceStatusSequence = 2
                                synchronized(serialLock) {
                                    comm.SendFrame("s02")
                                }
                            }
                            2 -> {
                                // From index 8 on, as for the s02 reply in getTerminalInfo; the
                                // s99 step below uses the same offset.
                                terminalSoftware = answer.substring(8)
                                deviceStatusSequence = 99
                                synchronized(serialLock) {
                                    comm.SendFrame("s99")
                                }
                            }
                            99 -> {
                                terminalFeatures = answer.substring(8)
                                deviceStatusSequence = -1
                            }
                        }
                    }
                    continue
                }

                // The second character names the event; only removal and insertion change the
                // screen, and the rest are logged.
                if(answer[0] == MessageType.TerminalEvent.value) {
                    if(answer.length > 1) {
                        when(answer[1]) {
                            'r' -> {
                                Timber.d("Card removed")
                                // showIdle and showWait act only in self-service mode, so in other
                                // modes these events are just logged.
                                showIdle()
                            }
                            'c' -> {
                                Timber.d("Card inserted")
                                showWait()
                            }
                            'b' -> {
                                Timber.d("Button or selection from screen")
                            }
                            'i' -> {
                                Timber.d("Input")
                            }
                            'l' -> {
                                Timber.d("Contactless tap")
                            }
                            else -> { Timber.w("Unknown TerminalEvent") }
                        }
                    }
                    continue
                }

                // Frames matching no branch are logged by their first character and otherwise
                // ignored.
                Timber.d("Unknown message ${answer[0]}")

            } catch(e: Exception) {
                Timber.e(e,"Error in loop")
                // errorCount is reset after each successful read, so eleven exceptions in a row
                // end the loop.
                errorCount++
                if(errorCount > 10) {
                    Timber.e(e,"Too many errors")
                    loopDone = true
                }
            }
        }

        // loopDone stays true here, which lets onConnect start a new loop; stopEvent releases a
        // stop() that is waiting.
        Timber.i("[${instanceId}] Loop quitting")
        loop_running = false
        stopEvent.set()
    }

    /**
     * Writes one log line tagged with instanceId; it reads no state and never throws, so callers
     * go straight on to the null-safe listener call.
     */
    private fun checkListenerActive() {
        Timber.i("[${instanceId}] VfHandler2 listener was null")
    }

    /**
     * Installed by start as the link's connect callback; it returns at once and runs Loop on its
     * own thread.
     */
    fun onConnect() {
        Timber.i("onConnect")
        thread(name="tillpoint-VfLoop") {
            // Both companion flags are checked, so a reconnect while a loop is active does not
            // start a second reader on the link.
            if(loop_running) {
                Timber.e("loop_running already set?")
                return@thread
            }
            if(!loopDone) {
                Timber.e("loop already running?")
                return@thread
            }
            appState.reportStatus()
            Loop()
        }
    }

    /**
     * Only logs and reports status; Loop is not stopped and keeps polling the link.
     */
    fun onDisconnect() {
        Timber.i("onDisconnect")
        appState.reportStatus()
    }

    /**
     * Uses the companion comm_active flag, so only one instance at a time can have its link open
     * through start.
     */
    override fun start() {
        Timber.i("[${instanceId}] Verifone Starting")
        try {
            if (comm_active)
                Timber.e("[${instanceId}] comm_active is set while trying to start")
            else {
                comm_active = true
                // The callbacks are installed before Open so they are in place whenever the link
                // reports a connection or disconnection.
                comm.connect = { onConnect() }
                comm.disconnect = { onDisconnect() }
                comm.Open()
            }
        }
        catch (e: Exception) {
            Timber.e(e,"[${instanceId}] vf init")
            // A failed open clears the flag so start can be called again.
            comm_active = false
        }
    }

    /**
     * Order matters: loopDone ends the loop at its next check, the wait lets it finish, and only
     * then is the link closed and comm_active cleared.
     */
    override fun stop() {
        Timber.i("[${instanceId}] Verifone Stopping")
        loopDone = true
        // Waits on stopEvent, which Loop sets as it quits, passing 10000 as the limit.
        stopEvent.waitOne(10000)
        comm.Close()
        comm_active = false
    }

    /**
     * Returns false when no listener is set or comm.Test() fails, and true otherwise, including
     * when the send fails after the failure has been reported to the listener.
     */
    override fun payment(pd: PaymentData): Boolean {
        // Stored before any check so Loop's later frames refer to this payment.
        currentPayment = pd
        if(listener == null) {
            listener?.onPayProgress(PaymentPhase.Error, "SISÄINEN VIRHE")
            listener?.onPayComplete(pd)
            return false
        }
        if(!comm.Test()) {
            listener?.onPayProgress(PaymentPhase.Error, "EI YHTEYTTÄ MAKSUPÄÄTTEESEEN")
            listener?.onPayComplete(pd)
            return false
        }
        val cmd = messageBuilder.buildTransactionCommand(currentPayment!!, "", "", TransactionType.Purchase, "")
        synchronized(serialLock) {
            // On a failed send the description is set and onPayComplete called under serialLock,
            // and state keeps its previous value.
            if (!comm.SendFrame(cmd)) {
                listener?.onPayProgress(PaymentPhase.Error, "EI YHTEYTTÄ MAKSUPÄÄTTEESEEN")
                pd.description = "EI YHTEYTTÄ MAKSUPÄÄTTEESEEN"
                listener?.onPayComplete(pd)
                return true
            }
        }
        // Only reached after a successful send.
        state = State.PaymentInProgress
        return true
    }

    /**
     * Sends a reversal of an earlier transaction; unlike payment it does not check the listener or
     * call comm.Test() first.
     */
    override fun cancellation(pd: PaymentData): Boolean {
        Timber.i("Cancellation")
        currentPayment = pd
        // originalTransactionId must be non-null and at least five characters, or this throws:
        // "12345ABC" gives sequence "12345" and id "ABC".
        val seq = pd.originalTransactionId!!.substring(0,5)
        val id = pd.originalTransactionId!!.substring(5)
        val cmd = messageBuilder.buildTransactionCommand(currentPayment!!, seq, id, TransactionType.Reversal, "")
        synchronized(serialLock) {
            if (!comm.SendFrame(cmd)) {
                listener?.onPayProgress(PaymentPhase.Error, "EI YHTEYTTÄ MAKSUPÄÄTTEESEEN")
                pd.description = "EI YHTEYTTÄ MAKSUPÄÄTTEESEEN"
                listener?.onPayComplete(pd)
                return true
            }
        }
        state = State.PaymentInProgress
        return true
    }

    /**
     * Same send-and-report pattern as cancellation, with TransactionType.Refund and empty sequence
     * and id.
     */
    override fun refund(pd: PaymentData): Boolean {
        Timber.i("Payment")
        currentPayment = pd
        val cmd = messageBuilder.buildTransactionCommand(pd, "", "", TransactionType.Refund, "")
        synchronized(serialLock) {
            if (!comm.SendFrame(cmd)) {
                listener?.onPayProgress(PaymentPhase.Error, "EI YHTEYTTÄ MAKSUPÄÄTTEESEEN")
                pd.description = "EI YHTEYTTÄ MAKSUPÄÄTTEESEEN"
                listener?.onPayComplete(pd)
                return true
            }
        }
        state = State.PaymentInProgress
        return true
    }

    /**
     * Maps END_OF_DAY, SW_UPDATE, SEND_LOGS and REBOOT to s10–s13; onPayComplete is called right
     * after sending, even for an unknown type, without waiting for a reply, which Loop receives
     * instead.
     */
    override fun administration(type: String, pd: PaymentData) {
        synchronized(serialLock) {
            when(type) {
                "END_OF_DAY" -> { comm.SendFrame("s10") }
                "SW_UPDATE" -> { comm.SendFrame("s11") }
                "SEND_LOGS" -> { comm.SendFrame("s12") }
                "REBOOT" -> { comm.SendFrame("s13") }
                else -> { Timber.e("unknown admin " + type) }
            }
            listener?.onPayComplete(pd)
        }
    }

    /**
     * Sends frame "72" under serialLock; Loop also calls this for 2000-range codes it has no case
     * for.
     */
    override fun abort() {
        synchronized(serialLock) {
            comm.SendFrame("72")
        }
        state = State.AbortSent
    }

    /**
     * Replaces the single listener; threads already spawned but not yet run read it when they run,
     * so they see the new one.
     */
    override fun setListener(a: OnPaymentEvent) {
        Timber.i("[${instanceId}] setListener ${(a != null)}")
        listener = a
    }

    override fun printBitmap(bm: Bitmap) {

    }

    override fun printString(text: String) {

    }

    /**
     * Wraps the bytes with a fresh MessageBuilder and sends them raw through SendBytes under
     * serialLock.
     */
    override fun printBytes(text: ByteArray) {
        val cmd = MessageBuilder().buildTVSCommandBytes(text)
        synchronized(serialLock) {
            comm.SendBytes(cmd)
        }
    }

    /**
     * Builds a new snapshot on each call from the cached terminal fields; the type label depends
     * on the link kind and, for serial links, on selfService.
     */
    override fun status(): TerminalStatus {
        val status = TerminalStatus()
        if(comm is TcpComm) {
            status.type = "VERFIFONE TCP"
        } else {
            status.type = if(selfService) "VERIFONE IP" else "VERIFONE"
        }
        status.connection = "LOCAL"
        status.status = terminalStatus
        status.environment = terminalEnvironment
        status.tcsMsgAvailable = terminalTcsMsgAvailable
        status.software = terminalSoftware
        status.features = terminalFeatures
        // The only live value: comm.Test() is called now, while the other fields show the last
        // cached answers.
        status.connected = if(comm.Test()) "true" else "false"
        return status
    }

    /**
     * Answers the terminal's last question by resending a purchase command; it acts only when the
     * last status carried one of the four question codes, and currentPayment must be set or it
     * throws.
     */
    override fun accept(text: String) {
        Timber.d("Accept()")
        if (lastStatus == null)
            return
        when (lastStatus!!.resultCode) {
            ResultCode.AcceptFallback -> {
                val cmd = messageBuilder.buildTransactionCommand(currentPayment!!, "", "", TransactionType.Purchase, "")
                synchronized(serialLock) {
                    comm.SendFrame(cmd)
                }
            }
            ResultCode.PerformPinBypass -> {
                val cmd = messageBuilder.buildTransactionCommand(currentPayment!!, "", "", TransactionType.Purchase, "")
                synchronized(serialLock) {
                    comm.SendFrame(cmd)
                }
            }
            ResultCode.ManualAuthorization -> {
                // Only the manual-authorization answer passes the caller's text as the command's
                // last argument.
                val cmd = messageBuilder.buildTransactionCommand(currentPayment!!, "", "", TransactionType.Purchase, text)
                synchronized(serialLock) {
                    comm.SendFrame(cmd)
                }
            }
            ResultCode.CheckId -> {
                val cmd = messageBuilder.buildTransactionCommand(currentPayment!!, "", "", TransactionType.Purchase, "")
                synchronized(serialLock) {
                    comm.SendFrame(cmd)
                }
            }
            else -> Timber.d("NOOP ResultCode")
        }
    }

    /**
     * Loop passes resultCodeInt minus 9000, so c is 0 to 999. The ifs are checked in turn and at
     * most one matches; a code with no entry returns an empty string, and 930 returns directly.
     * Each text begins with c as four digits.
     */
    private fun ConvertError(c: Int): String {
        var description = ""
        if (c == 0) { description = "0000 Ei syytä"; }; // General, no reason given
        if (c == 100) { description = "0100 Ei myyntilupaa"; }; //  Declined
        if (c == 101) { description = "0101 Kortti ei ole enää voimassa "; }; //  Expired card
        if (c == 102) { description = "0102 Epäilty korttiväärennös "; }; //  Suspected fraud
        if (c == 103) { description = "0103 Ei myyntilupaa"; }; //  Card acceptor called
        if (c == 104) { description = "0104 Rajoitettu kortti"; }; //  Restricted card
        if (c == 105) { description = "0105 Ei myyntilupaa"; }; //  Card acceptor call acquirer's security dept.
        if (c == 106) { description = "0106 Sallitut PIN yritykset ylitetty"; }; //  Allowable number of PIN tries exceeded
        if (c == 107) { description = "0107 Ei myyntilupaa"; }; //  Refer to card issuer
        if (c == 108) { description = "0108 Ei myyntilupaa"; }; //  Refer to card issuer’s special conditions
        if (c == 109) { description = "0109 Maksunsaajatunniste väärä"; }; //  Invalid merchant
        if (c == 110) { description = "0110 Väärä summa"; }; //  Invalid amount
        if (c == 111) { description = "0111 Väärä kortinnumero"; }; //  Invalid card number
        if (c == 112) { description = "0112 PIN tiedot vaadittu"; }; //  PIN data required
        if (c == 113) { description = "0113 Provisio ei hyväksyttävissä"; }; //  Unacceptable fee
        if (c == 114) { description = "0114 Tilityyppiä ei ole"; }; //  No account of type requested
        if (c == 115) { description = "0115 Vaadittu toiminto ei ole tuettu"; }; //  Requested function not supported
        if (c == 116) { description = "0116 Ei myyntilupaa"; }; //  Not sufficient funds
        if (c == 117) { description = "0117 Väärä PIN"; }; //  Incorrect PIN
        if (c == 118) { description = "0118 Tuntematon kortti  "; }; //  no card record
        if (c == 119) { description = "0119 Tapahtuma ei ole sallittu kortinhaltijalle"; }; //  transaction not permitted to cardholder
        if (c == 120) { description = "0120 Tapahtuma ei ole sallittu maksupäätteelle"; }; //   transaction not permitted to card acceptor
        if (c == 121) { description = "0121 Ylittää noston määrän limiitin"; }; //   exceeds withdrawal amount limit
        if (c == 122) { description = "0122 Turvallisuusrikkomus"; }; //  security violation
        if (c == 123) { description = "0123 Ylittää noston aikalimiitin (liian usein)"; }; //   exceeds withdrawal frequency limit
        if (c == 124) { description = "0124 Lakirikkomus"; }; //  violation of law
        if (c == 125) { description = "0125 Kortti ei ole vielä voimassa"; }; //  card not yet valid
        if (c == 126) { description = "0126 Virheellinen PIN block"; }; //  invalid PIN block
        if (c == 127) { description = "0127 PINin pituuden virhe"; }; //  PIN length error
        if (c == 128) { description = "0128 PINin avaimen synkronointivirhe"; }; // PIN key synch error
        if (c == 129) { description = "0129 Epäilty väärinkäytös"; }; //  Suspected counterfeit card
        if (c == 160) { description = "0160 Käteisnosto ei ole käytössä"; }; //  cashback is not allowed
        if (c == 161) { description = "0161 Käteisnoston määrä ylittää maksimirajan"; }; //  preset was used and the amount was over max limit
        if (c == 162) { description = "0162 Käteisnoston määrä ei saa olla koko tapahtuman määrä"; }; //  preset was used and the amount was zero
        if (c == 163) { description = "0163 Tapahtuma on sallittu vain kotimaisilla korteilla"; }; //  cashback allowed for domestic transactions only
        if (c == 200) { description = "0200 Ei myyntilupaa"; }; //  Do not honor
        if (c == 201) { description = "0201 Kortti ei ole enää voimassa. Kortin poisotto vaaditaan!"; }; //  Expired card - pick up
        if (c == 202) { description = "0202 Epäilty korttiväärennös. Kortin poisotto vaaditaan!  "; }; //   Suspected fraud - pick up
        if (c == 203) { description = "0203 Ei myyntilupaa. Kortin poisotto vaaditaan!"; }; //   Card acceptor called - pick up
        if (c == 204) { description = "0204 Rajoitettu kortti. Kortin poisotto vaaditaan!"; }; //  Restricted card - pick up
        if (c == 205) { description = "0205 Ei myyntilupaa. Kortin poisotto vaaditaan!"; }; //  Card acceptor call acquirer's security dept. - pick up card
        if (c == 206) { description = "0206 Sallittujen PIN yritysten määrä ylitetty. Kortin poisotto vaaditaan!"; }; //  Allowable number of PIN tries exceeded - pick up
        if (c == 207) { description = "0207 Ei myyntilupaa. Kortin poisotto vaaditaan!"; }; //  Special conditions - pick up
        if (c == 208) { description = "0208 Hävinnyt kortti. Kortin poisotto vaaditaan!"; }; //  Lost card - pick up
        if (c == 209) { description = "0209 Varastettu kortti. Kortin poisotto vaaditaan!"; }; //  Stolen card - pick up
        if (c == 210) { description = "0210 Epäilty väärinkäytös. Kortin poisotto vaaditaan!"; }; //  Suspected counterfeit card - pick up
        if (c == 400) { description = "0400 Ei yhteyttä kortinantajaan"; }; //  Acquirer or issuer not available
        if (c == 666) { description = "0666 Tuntematon syy"; }; //  Unspecified reason
        if (c == 902) { description = "0902 Virheellinen tapahtuma"; }; //  Invalid transaction
        if (c == 903) { description = "0903 Tee tapahtuma uudelleen"; }; //  Try again
        if (c == 904) { description = "0904 Muotovirhe"; }; //  Format error
        if (c == 905) { description = "0905 Ei voi reitittää tapahtumaa vastaanottajalle"; }; // Cannot route to destinator inst.
        if (c == 906) { description = "0906 Kortinantajan järjestelmissä hetkellinen käyttökatko"; }; //   Issuer/system momentarily down
        if (c == 907) { description = "0907 Ei yhteyttä kortinantajaan (inoperative)"; }; //  Issuer inoperative
        if (c == 908) { description = "0908 Sanomaa ei voi reitittää"; }; //  Message cannot be routed (switch inoperative)
        if (c == 909) { description = "0909 Järjestelmävirhe"; }; //  System error
        if (c == 910) { description = "0910 Ei yhteyttä kortinantajaan (signed off)"; }; //  Signed off
        if (c == 911) { description = "0911 Ei yhteyttä kortinantajaan (timed out)"; }; //  Timed out
        if (c == 912) { description = "0912 Kortinantaja ei tavoitettavissa (unavailable)"; }; //   Issuer unavailable or circuit problem
        if (c == 913) { description = "0913 Tuplatapahtumalähetys"; }; //  Duplicate transaction received
        if (c == 914) { description = "0914 Alkuperäistä tapahtumaa ei pystytä jäljittämään"; }; //  Original data not traceable
        if (c == 915) { description = "0915 Tarkastusvirhe"; }; //  Reconciliation error
        if (c == 916) { description = "0916 MAC virhe"; }; //  MAC error
        if (c == 917) { description = "0917 MAC synkronointivirhe"; }; //  MAC synch error
        if (c == 918) { description = "0918 Tiedonsiirtoavaimet eivät käytettävissä"; }; //  Communication keys not available
        if (c == 919) { description = "0919 Salauksen avausavaimien synkronointivirhe"; }; //  Encryption key synch error
        if (c == 920) { description = "0920 Turvaohjelman virhe"; }; //  Security software/hardware error - try again
        if (c == 921) { description = "0921 Turvaohjelman virhe"; }; //  Security software/hardware error - no action
        if (c == 922) { description = "0922 Tuntematon sanomanumero"; }; //  Message number out of sequence
        if (c == 923) { description = "0923 Tapahtumaa käsitellään"; }; //  Request in progress
        if (c == 930) return "0930 Maksupäätevirhe"; // terminal error
        return description
    }
}
