/*
 * Demonstrates suspend-style transaction queries on a Client in two error-handling styles. One
 * style calls through transactionManager and catches the FailureException that is thrown. The
 * other uses callCatching, whose outcome destructures into a value and a failure carrying an error
 * and a request id. Each sample logs what it got and tells a missing record (a null or empty
 * success) apart from a failed call. getBatchesSample passes the first batch's number to
 * getTransactionsSample, and getEndOfDaySample chains GetBatches and GetTransactions to build
 * per-date, per-batch and per-scheme totals of completed transactions.
 */
package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.Entity
import io.renbeza.client.FailureException
import io.renbeza.client.Tier
import io.renbeza.client.chunk
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.isSuccessNull
import io.renbeza.client.toResult
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.domain.amountOf
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.call
import io.renbeza.client.transaction.callCatching

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The object holds no state; each sample is a Client extension, so it reaches transactionManager
 * or passes the client itself as the receiver to the calls.
 */
@Suppress("MemberVisibilityCanBePrivate", "UnusedReceiverParameter")
object GetTransactionCallSuspendSamples {

    suspend fun Client.getBatchesSample() {
        try {
            // A failed call throws FailureException into the catch below, so an empty list here
            // means the call succeeded with no batches.
            val batches = GetBatches.call(transactionManager)

            if (batches.isEmpty()) {
                log("No batches")
            } else {
                log("Got %d batch(es): %s", batches.size, batches)
                // Only the first batch is followed up, and its number narrows the nested
                // transactions query to that batch.
                getTransactionsSample(batches[0].batchNumber)
            }
        } catch (e: FailureException) {
            log(e, "Could not get batches")
        }
    }

    suspend fun Client.getBatchesOutcomeSample() {
        // callCatching reports a failure in the outcome instead of throwing, so failure must be
        // tested before the list is trusted.
        val (batches, failure) = GetBatches.callCatching(this)

        if (failure != null) {
            log(failure.error, "Could not get batches: %s", failure.requestId)
        } else if (batches.isNullOrEmpty()) {
            log("No batches")
        } else {
            log("Got %d batch(es): %s", batches.size, batches)
        }
    }

    /**
     * Every filter defaults to null, so calling with no arguments queries without a batch, origin
     * or entity restriction.
     */
    suspend fun Client.getTransactionsSample(batchNumber: String? = null, origin: Tier? = null, entity: Entity? = null) {
        try {
            val transactions = GetTransactions.call(transactionManager, batchNumber, origin, entity)

            if (transactions.isEmpty()) {
                // The log label prefers the entity and falls back to origin, so it is null when
                // neither filter is given.
                log("No transactions: %s", entity ?: origin)
            } else {
                log("Got %d transaction(s): %s -> %s", transactions.size, entity ?: origin, transactions)
            }
        } catch (e: FailureException) {
            log(e, "Could not get transactions: %s", entity ?: origin)
        }
    }

    suspend fun Client.getTransactionsOutcomeSample(batchNumber: String? = null, origin: Tier? = null, entity: Entity? = null) {
        val (transactions, failure) = GetTransactions.callCatching(this, batchNumber, origin, entity)

        if (failure != null) {
            // The request id comes from the failure itself rather than from any argument, since
            // this query takes none.
            log(failure.error, "Could not get transactions: %s", failure.requestId)
        } else if (transactions.isNullOrEmpty()) {
            log("No transactions")
        } else {
            log("Got %d transaction(s): %s -> %s", transactions.size, entity ?: origin, transactions)
        }
    }

    suspend fun Client.getTransactionWithReceiptSample(requestId: String, locale: Locale?) {
        try {
            // The locale is passed so the returned transaction can carry a receipt localised for
            // it.
            val transaction = GetTransaction.call(transactionManager, requestId, locale)
            val receipt = transaction?.receipt

            if (transaction == null) {
                log("No such transaction: %s", requestId)
            } else if (locale != receipt?.locale) {
                log("Got transaction with localised receipt in different locale: %s -> %s -> %s: (%s): %s", requestId, transaction, receipt?.locale, locale, receipt)
            } else {
                log("Got transaction with localised receipt: %s -> %s -> %s: %s", requestId, transaction, receipt?.locale, receipt)
                // A found transaction may still have no receipt, and only a present receipt is
                // formatted.
                if (receipt != null) {
                    log(receipt.format())
                }
            }
        } catch (e: FailureException) {
            log(e, "Could not get transaction: %s", requestId)
        }
    }

    /**
     * Returns null both when the transaction does not exist and when the call fails, so callers
     * cannot tell the two apart from the result.
     */
    suspend fun Client.getTransactionSample(requestId: String): Transaction? {
        try {
            val transaction = GetTransaction.call(transactionManager, requestId)

            if (transaction == null) {
                log("No such transaction: %s", requestId)
            } else {
                log("Got transaction with state: %s -> %s: %s", requestId, transaction.state, transaction)
            }

            return transaction
        } catch (e: FailureException) {
            log(e, "Could not get transaction: %s", requestId)
            return null
        }
    }

    suspend fun Client.getTransactionResultSample(requestId: String): Transaction? {
        // toResult turns the outcome into a Result, so the transaction and the error are read with
        // getOrNull and exceptionOrNull.
        val result = GetTransaction.callCatching(this, requestId).toResult()
        val transaction = result.getOrNull()
        val e = result.exceptionOrNull()

        if (transaction == null) {
            // A successful null result means the transaction does not exist, so there is no error to log.
            log((if (result.isSuccessNull) null else e), "No such transaction: %s", requestId)
        } else {
            log("Got transaction with state: %s -> %s: %s", requestId, transaction.state, transaction)
        }

        return transaction
    }

    suspend fun Client.getTransactionOutcomeSample(requestId: String): Transaction? {
        val (transaction, failure) = GetTransaction.callCatching(this, requestId)

        if (transaction == null) {
            // failure is null for a successful lookup that found nothing, so only a failed call
            // attaches an error to the "No such transaction" line.
            log(failure?.error, "No such transaction: %s", requestId)
        } else {
            log("Got transaction with state: %s -> %s: %s", requestId, transaction.state, transaction)
        }

        return transaction
    }

    suspend fun Client.getReceiptSample(requestId: String, locale: Locale? = null) {
        try {
            val receipt = GetReceipt.call(transactionManager, requestId, locale)

            if (receipt == null) {
                log("No such receipt: %s", requestId)
            } else if (locale != null && locale != receipt.locale) {
                log("Got localised receipt in different locale: %s -> %s (%s): %s", requestId, receipt.locale, locale, receipt)
            } else {
                log("Got localised receipt: %s -> %s: %s", requestId, receipt.locale, receipt)
            }
        } catch (e: FailureException) {
            log(e, "Could not get receipt: %s", requestId)
        }
    }

    suspend fun Client.getReceiptOutcomeSample(requestId: String, locale: Locale? = null) {
        val (receipt, failure) = GetReceipt.callCatching(this, requestId, locale)

        // Failure is checked first because a failed call also leaves receipt null and would
        // otherwise be logged as a missing receipt.
        if (failure != null) {
            log(failure.error, "Could not get receipt: %s", requestId)
        } else if (receipt == null) {
            log("No such receipt: %s", requestId)
        } else if (locale != null && locale != receipt.locale) {
            log("Got localised receipt in different locale: %s -> %s (%s): %s", requestId, receipt.locale, locale, receipt)
        } else {
            log("Got localised receipt: %s -> %s: %s", requestId, receipt.locale, receipt)
        }
    }

    /**
     * requestCode is passed unchanged to both the batch and the transaction queries. Any
     * FailureException from either aborts the whole report, and lines already logged stay logged.
     */
    suspend fun Client.getEndOfDaySample(requestCode: Long? = 42, endOfDayDate: String? = null, origin: Tier? = null, entity: Entity? = null, locale: Locale = Locale.getDefault()) {
        try {
            // endOfDayDate must be written in this same day-month-year form with dashes, because
            // filtering compares formatted strings.
            val formatter = SimpleDateFormat("dd-MM-yyyy", locale)
            val allBatches = GetBatches.call(transactionManager, requestCode)
            // The chunk is taken from the unfiltered list, so the capped flag reflects the raw
            // batch query.
            val allBatchesChunk = allBatches.chunk()
            val filteredBatches = ArrayList<Batch>().apply {
                if (endOfDayDate != null) {
                    // Each batch date is formatted with the same formatter and kept on an exact
                    // string match; with no date given, every batch is kept.
                    allBatches.forEach { if (formatter.format(Date(it.date)) == endOfDayDate) add(it) }
                } else {
                    addAll(allBatches)
                }
            }
            // Grouping uses the same formatted key, so a date filter yields at most one group, and
            // no filter gives one report section per distinct day.
            val reportBatches = filteredBatches.groupBy { formatter.format(it.date) }

            log("Date:             %s", endOfDayDate ?: "any")
            if (entity != null) {
                log("Entity:           %s", entity)
            } else {
                log("Origin:           %s", origin ?: "any")
            }
            log("Locale:           %s", locale)
            // capped is checked with == true because chunk() can return null, and a null chunk
            // counts as not capped.
            if (allBatchesChunk?.capped == true) {
                log("All batches:      %d (capped!)", allBatches.size)
            } else {
                log("All batches:      %d", allBatches.size)
            }
            log("Filtered batches: %d", filteredBatches.size)

            for ((batchDate, batches) in reportBatches) {
                log("End-of-day report date: %s", batchDate)
                log("----------------------------------")

                for (batch in batches) {
                    // Each batch needs its own call, filtered by the same origin, entity and
                    // request code as the batch query.
                    val transactions = GetTransactions.call(transactionManager, batch.batchNumber, origin, entity, requestCode)
                    val chunk = transactions.chunk()
                    // Only completed transactions feed the STAN range, scheme totals and processor
                    // counts; the all-transactions count includes every state.
                    val completedTransactions = transactions.filter { it.state == TransactionStates.COMPLETED }
                    val completedTransactionCount = completedTransactions.size
                    val currency = batch.currency
                    // A zero in the batch currency seeds every accumulator and stands in for a
                    // scheme with no entries of a type.
                    val zeroAmountValue = amountOf(0L, currency)

                    // Each accumulator is an (amount, count) pair totalled across all schemes of
                    // this batch, starting at (0, 0).
                    var purchaseAcc = Pair(zeroAmountValue, 0)
                    var tipAcc = Pair(zeroAmountValue, 0)
                    var surchargeAcc = Pair(zeroAmountValue, 0)
                    var refundAcc = Pair(zeroAmountValue, 0)
                    var unknownAcc = Pair(zeroAmountValue, 0)
                    val purchaseCountPerScheme = HashMap<String, Pair<Amount, Int>>()
                    val refundCountPerScheme = HashMap<String, Pair<Amount, Int>>()
                    val tipCountPerScheme = HashMap<String, Pair<Amount, Int>>()
                    val surchargeCountPerScheme = HashMap<String, Pair<Amount, Int>>()
                    val unknownCountPerScheme = HashMap<String, Pair<Amount, Int>>()
                    // Maps each scheme to a count per payment processor, built while the completed
                    // transactions are walked.
                    val processorCountCountPerScheme = HashMap<String, MutableMap<PaymentProcessor, Int>>()
                    // Insertion order keeps the per-scheme sections in the order schemes first
                    // appear among completed transactions.
                    val schemes = LinkedHashSet<String>()
                    // A HashMap, so the order of the total processor lines below is not defined.
                    val totalProcessorCountPerScheme = HashMap<PaymentProcessor, Int>()

                    log("* Currency:               %s", batch.currency)
                    log("- Batch number:           %s", batch.batchNumber)
                    log("- Batch type:             %s", batch.batchType)
                    if (chunk?.capped == true) {
                        log("- All transactions:       %d (capped!)", chunk.end)
                    } else {
                        // When chunk data is present, its end is shown as the count; otherwise the
                        // list size is used.
                        log("- All transactions:       %d", chunk?.end ?: transactions.size)
                    }
                    log("- Completed transactions: %d", completedTransactionCount)

                    if (completedTransactionCount > 0) {
                        val lastStan = completedTransactions[completedTransactionCount - 1].auditNumber
                        val firstStan = completedTransactions[0].auditNumber
                        log("- Min STAN:               %s", lastStan)
                        log("- Max STAN:               %s", firstStan)

                        for (transaction in completedTransactions) {
                            val amount = transaction.amount
                            val tipAmount = transaction.tip?.amount
                            // The surcharge number is converted with toLong into an amount in the
                            // transaction's own currency.
                            val surchargeAmount = transaction.surcharge?.let { amountOf(it.toLong(), amount.currency) }
                            val scheme = transaction.aid.scheme
                            schemes.add(scheme)

                            processorCountCountPerScheme.run {
                                val processor = transaction.processor
                                val perSchemeCount = get(scheme)
                                // An existing per-scheme map is incremented in place through also,
                                // so a processor seen twice under one scheme goes from 1 to 2; a
                                // new scheme starts a map with that processor at 1.
                                val newPerSchemeCount = perSchemeCount?.also { it[processor] = (it[processor]
                                        ?: 0) + 1 } ?: mutableMapOf(Pair(processor, 1))

                                // The put is needed for a newly created map; for an existing one
                                // it re-stores the same map.
                                put(scheme, newPerSchemeCount)
                            }

                            when (transaction.type) {
                                TransactionTypes.PURCHASE -> {
                                    purchaseCountPerScheme.run {
                                        val acc = get(scheme)
                                        put(scheme, if (acc == null) Pair(amount, 1) else Pair(acc.first + amount, acc.second + 1))
                                    }
                                    // Tips and surcharges are tallied only on purchases, never on
                                    // refunds or other types.
                                    if (tipAmount != null) {
                                        tipCountPerScheme.run {
                                            val acc = get(scheme)
                                            put(scheme, if (acc == null) Pair(tipAmount, 1) else Pair(acc.first + tipAmount, acc.second + 1))
                                        }
                                    }
                                    if (surchargeAmount != null) {
                                        surchargeCountPerScheme.run {
                                            val acc = get(scheme)
                                            put(scheme, if (acc == null) Pair(surchargeAmount, 1) else Pair(acc.first + surchargeAmount, acc.second + 1))
                                        }
                                    }
                                }
                                TransactionTypes.REFUND -> {
                                    refundCountPerScheme.run {
                                        val acc = get(scheme)
                                        // Refunds build a negative total: the first is stored
                                        // negated and later ones are subtracted, so refunds of
                                        // 5.00 and 3.00 give -8.00 with a count of 2.
                                        put(scheme, if (acc == null) Pair(amount.negated(), 1) else Pair(acc.first - amount, acc.second + 1))
                                    }
                                }
                                else -> {
                                    // Any type other than purchase or refund is tallied here as
                                    // unknown, including its processor already counted above.
                                    unknownCountPerScheme.run {
                                        val acc = get(scheme)
                                        put(scheme, if (acc == null) Pair(amount, 1) else Pair(acc.first + amount, acc.second + 1))
                                    }
                                }
                            }
                        }

                        for (scheme in schemes) {
                            log("- Scheme:                 %s", scheme)

                            // The fallbacks let a scheme with no entries of some type report a
                            // count of 0 and a zero amount.
                            val processorsPerScheme = processorCountCountPerScheme[scheme] ?: linkedMapOf()
                            val (purchaseAmount, purchaseCount) = purchaseCountPerScheme[scheme] ?: Pair(zeroAmountValue, 0)
                            val (tipAmount, tipCount) = tipCountPerScheme[scheme] ?: Pair(zeroAmountValue, 0)
                            val (surchargeAmount, surchargeCount) = surchargeCountPerScheme[scheme] ?: Pair(zeroAmountValue, 0)
                            val (refundAmount, refundCount) = refundCountPerScheme[scheme] ?: Pair(zeroAmountValue, 0)
                            val (unknownsAmount, unknownsCount) = unknownCountPerScheme[scheme] ?: Pair(zeroAmountValue, 0)

                            // Batch totals accumulate across schemes, while the per-scheme lines log only this scheme.
                            purchaseAcc = Pair(purchaseAcc.first + purchaseAmount, purchaseAcc.second + purchaseCount)
                            tipAcc = Pair(tipAcc.first + tipAmount, tipAcc.second + tipCount)
                            surchargeAcc = Pair(surchargeAcc.first + surchargeAmount, surchargeAcc.second + surchargeCount)
                            refundAcc = Pair(refundAcc.first + refundAmount, refundAcc.second + refundCount)

                            // Processor counts from every scheme are added into the batch-wide
                            // totals while each scheme's own counts are logged.
                            for ((k, v) in processorsPerScheme) {
                                totalProcessorCountPerScheme[k] = (totalProcessorCountPerScheme[k] ?: 0) + v
                                log("  Processor:              %s = %d", k, v)
                            }

                            log("  Purchases:              %d = %s", purchaseCount, purchaseAmount.forDisplay(locale))
                            log("  Tips:                   %d = %s", tipCount, tipAmount.forDisplay(locale))
                            log("  Surcharges:             %d = %s", surchargeCount, surchargeAmount.forDisplay(locale))
                            log("  Refunds:                %d = %s", refundCount, refundAmount.forDisplay(locale))

                            // Unknowns are logged and added to the batch total only when this
                            // scheme's sum is positive; a zero or negative sum is neither shown
                            // nor counted.
                            if (unknownsAmount.minor > 0) {
                                log("  Unknowns:               %d = %s", unknownsCount, unknownsAmount.forDisplay(locale))
                                unknownAcc = Pair(unknownAcc.first + unknownsAmount, unknownAcc.second + unknownsCount)
                            }
                        }
                    }

                    // Each processor's total is the sum of its counts over all schemes in this
                    // batch.
                    for ((k, v) in totalProcessorCountPerScheme) {
                        log("= Total processor:        %s = %d", k, v)
                    }

                    // The net total is purchases plus the already negative refunds, so purchases
                    // of 100.00 and refunds of -8.00 give 92.00; tips, surcharges and unknowns are
                    // left out.
                    val totalAmount = purchaseAcc.first + refundAcc.first
                    val batchAmount = batch.amount
                    // The batch's own tip and surcharge figures print as "none" when absent, for
                    // comparison with the computed totals.
                    val batchTipsAmount = batch.tips?.forDisplay(locale) ?: "none"
                    val batchSurchageAmount = batch.surcharges?.forDisplay(locale) ?: "none"

                    log("= Total purchase:         %d = %s", purchaseAcc.second, purchaseAcc.first.forDisplay(locale))
                    log("= Total tips:             %d = %s", tipAcc.second, tipAcc.first.forDisplay(locale))
                    log("= Total surcharges:       %d = %s", surchargeAcc.second, surchargeAcc.first.forDisplay(locale))
                    log("= Total refund:           %d = %s", refundAcc.second, refundAcc.first.forDisplay(locale))
                    log("= Total:                  %s", totalAmount.forDisplay(locale))
                    log("= Batch total:            %s", batchAmount.forDisplay(locale))
                    log("= Batch tips:             %s", batchTipsAmount)
                    log("= Batch surcharges:       %s", batchSurchageAmount)

                    // Only a positive accumulated unknown amount is reported, which matches the
                    // per-scheme check that fed it.
                    if (unknownAcc.first.minor > 0) {
                        val unknownsAmount = unknownAcc.first.forDisplay(locale)
                        val unknownsCount = unknownAcc.second
                        log("= Total unknown:          %d = %s", unknownsCount, unknownsAmount)
                    }
                }
            }
        } catch (e: FailureException) {
            // The message is the same whichever batch or transaction call failed, and e carries
            // the underlying failure.
            log(e, "Could not generate End-of-Day report(s)")
        }
    }
}
