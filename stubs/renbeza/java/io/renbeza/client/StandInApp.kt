// Stand-in for the Renbeza payment app that the SDK switches to (io.renbeza.client), outside code that
// can't be had. It answers as a terminal would, from the request: a payment or refund of the asked
// amount gets a new request id (archive id) and a receipt; a cancel of a known, not yet cancelled
// payment or refund succeeds, any other cancel fails. Whether the card is approved is set by the run:
// StandInApp.approve, else the system property renbeza.approve (default true).
package io.renbeza.client

import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Cvm
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Transaction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

object StandInApp {
    const val DECLINED = 1001
    const val INVALID_AMOUNT = 1002
    const val NOT_FOUND = 1003
    const val ALREADY_CANCELLED = 1004
    const val UNSUPPORTED = 1005
    const val APP_UNAVAILABLE = 1006

    enum class Kind { PAYMENT, REFUND, CANCEL }

    class Done(val kind: Kind, val transaction: Transaction, val posReference: String?) {
        @Volatile var cancelledBy: String? = null
    }

    @Volatile private var approveSet: Boolean? = null

    /** Whether the card (and the app) approves; the system property renbeza.approve until set. */
    var approve: Boolean
        get() = approveSet ?: System.getProperty("renbeza.approve", "true").toBoolean()
        set(value) { approveSet = value }

    /** The card that is presented; the system property renbeza.card until set. */
    var cardPan: String = System.getProperty("renbeza.card", "4761739001010119")
    var terminalId: String = System.getProperty("renbeza.terminal", "RZ000001")

    private val audit = AtomicInteger(0)
    private val transactions = ConcurrentHashMap<String, Done>()

    /** The transactions done, by request id. */
    val done: Map<String, Done> get() = transactions

    fun reset() {
        approveSet = null
        transactions.clear()
    }

    private val thread = Executors.newSingleThreadExecutor { Thread(it, "renbeza-app").apply { isDaemon = true } }

    internal fun execute(task: () -> Unit) {
        thread.execute(task)
    }

    internal fun purchase(client: Client, amount: Amount, posReference: String?, locale: Locale): Any =
        charge(client, Kind.PAYMENT, amount, posReference, locale)

    internal fun refund(client: Client, amount: Amount, posReference: String?, locale: Locale): Any =
        charge(client, Kind.REFUND, amount, posReference, locale)

    private fun charge(client: Client, kind: Kind, amount: Amount, posReference: String?, locale: Locale): Any {
        if (amount.minor <= 0) return failure(INVALID_AMOUNT, locale)
        if (!approve) return failure(DECLINED, locale)
        val aid = aidOf(cardPan)
        val cvm = if (kind == Kind.PAYMENT && amount.minor > 5000) Cvm.ONLINE_PIN else Cvm.NO_CVM
        return record(client, kind, amount, "*".repeat(cardPan.length - 4) + cardPan.takeLast(4), aid, cvm, posReference, null, locale)
    }

    internal fun cancel(client: Client, requestId: String?, locale: Locale): Any {
        val original = requestId?.let { transactions[it] }
        if (original == null || original.kind == Kind.CANCEL) return failure(NOT_FOUND, locale)
        if (original.cancelledBy != null) return failure(ALREADY_CANCELLED, locale)
        if (!approve) return failure(DECLINED, locale)
        val t = original.transaction
        val cancel = record(client, Kind.CANCEL, t.amount, t.partialPan, t.aid, t.cvm, original.posReference, t.requestId, locale)
        original.cancelledBy = cancel.requestId
        return cancel
    }

    internal fun launch(locale: Locale): Any = if (approve) true else failure(APP_UNAVAILABLE, locale)

    private fun record(client: Client, kind: Kind, amount: Amount, partialPan: String?, aid: Aid, cvm: Cvm,
                       posReference: String?, cancelled: String?, locale: Locale): Transaction {
        val requestId = UUID.randomUUID().toString()
        val now = Date()
        val batch = SimpleDateFormat("yyMMdd", Locale.ROOT).format(now)
        val auditNumber = String.format(Locale.ROOT, "%06d", audit.incrementAndGet())
        val fi = locale.language == "fi"
        val rows = mutableListOf<Pair<String, String?>>()
        if (client.target == RenbezaTarget.SANDBOX) rows += (if (fi) "TESTI" else "TEST") to null
        rows += when (kind) {
            Kind.PAYMENT -> if (fi) "OSTO" else "PURCHASE"
            Kind.REFUND -> if (fi) "PALAUTUS" else "REFUND"
            Kind.CANCEL -> if (fi) "PERUUTUS" else "CANCELLATION"
        } to null
        rows += (if (fi) "Pvm" else "Date") to SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ROOT).format(now)
        rows += (if (fi) "Pääte" else "Terminal") to terminalId
        rows += (if (fi) "Kortti" else "Card") to (partialPan ?: "")
        rows += aid.name to aid.aid
        rows += (if (fi) "Erä / Tapahtuma" else "Batch / Audit") to "$batch / $auditNumber"
        rows += (if (fi) "Arkistointitunnus" else "Archive id") to requestId
        if (cancelled != null) rows += (if (fi) "Peruttu tapahtuma" else "Cancelled") to cancelled
        if (posReference != null) rows += (if (fi) "Kassan viite" else "POS reference") to posReference
        rows += (if (fi) "Summa" else "Amount") to amount.display()
        if (cvm == Cvm.ONLINE_PIN) rows += (if (fi) "PIN VARMENNETTU" else "PIN VERIFIED") to null
        rows += (if (fi) "HYVÄKSYTTY" else "APPROVED") to null
        val transaction = Transaction(requestId, partialPan, aid, cvm, batch, auditNumber, terminalId, amount, Receipt(locale, rows))
        transactions[requestId] = Done(kind, transaction, posReference)
        return transaction
    }

    private fun aidOf(pan: String): Aid = when {
        pan.startsWith("4") -> Aid("A0000000031010", "VISA", "VISA")
        pan.startsWith("5") || pan.startsWith("2") -> Aid("A0000000041010", "MASTERCARD", "MASTERCARD")
        pan.startsWith("34") || pan.startsWith("37") -> Aid("A00000002501", "AMEX", "AMEX")
        else -> Aid("A0000000031010", "DEBIT", "OTHER")
    }

    internal fun failure(code: Int, locale: Locale): Failure {
        val fi = locale.language == "fi"
        val (en, local) = when (code) {
            DECLINED -> "Declined" to "Hylätty"
            INVALID_AMOUNT -> "Invalid amount" to "Virheellinen summa"
            NOT_FOUND -> "Transaction not found" to "Tapahtumaa ei löydy"
            ALREADY_CANCELLED -> "Transaction already cancelled" to "Tapahtuma on jo peruttu"
            APP_UNAVAILABLE -> "Payment app not available" to "Maksusovellus ei ole käytettävissä"
            else -> "Not supported" to "Ei tuettu"
        }
        return Failure(code, en, if (fi) local else en)
    }
}
