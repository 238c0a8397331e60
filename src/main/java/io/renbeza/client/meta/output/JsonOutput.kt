/*
 * Turns client domain values, platform types, collections and maps into JSON text, one named field
 * at a time, collecting the fields in a single StringBuilder. putField and appendField add each
 * field, and serialize picks a rendering by testing the value's runtime type against a long chain
 * of branches. Nested values such as amounts, policies, pairs and map entries are rendered by
 * calling serialize again with no name and an empty prefix. build then closes the object. Fields
 * are appended in the order callers add them, and build is expected to come last.
 */
package io.renbeza.client.meta.output

import android.content.ComponentName
import android.os.PersistableBundle

import io.renbeza.client.ClientUtil
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.CancellationPolicy
import io.renbeza.client.domain.CardToken
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.LoyaltyPolicy
import io.renbeza.client.domain.PaymentServiceProvider
import io.renbeza.client.domain.RefundPolicy
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tip
import io.renbeza.client.meta.model.AcquirerConfig
import io.renbeza.client.meta.model.SchemeToken
import io.renbeza.client.meta.model.TokenizedCard
import io.renbeza.client.meta.util.quote
import io.renbeza.client.meta.data.entry.KeyValue
import io.renbeza.client.meta.core.NamedValue
import io.renbeza.client.meta.core.TimeSync
import io.renbeza.client.meta.paging.chunk.ChunkRange

import java.util.ConcurrentModificationException
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class JsonOutput(
    type: OutputType<String> = OutputTypes.JSON,
    json: StringBuilder? = null
) : OutputBase<String>(OutputTypes.JSON, type) {

    /**
     * Buffer that collects the whole object; a builder passed to the constructor is written into
     * directly rather than replaced.
     */
    @JvmField
    val json: StringBuilder = json ?: StringBuilder()

    /**
     * Returns whether anything was written, so a null value dropped because ifNull is false
     * reports false.
     */
    override fun putField(name: String, value: Any?, ifNull: Boolean, alternate: Boolean): Boolean {
        // The first field opens the object with "{" when depth is zero; every other field is
        // preceded by a comma.
        return appendField(name, value, prefix = if (depth == 0) "{" else ",",
            quote = value is CharSequence,
            ifNull = ifNull, alternate, retry = false)
    }

    /**
     * The copy keeps the output type but starts with a new, empty buffer.
     */
    override fun copy() = JsonOutput(type)

    /**
     * Writes elements with no name, with "," before every element after the first. Nulls inside
     * the list still come out as null, because the element call keeps serialize's default ifNull
     * of true; for example listOf(1, null) becomes [1,null].
     */
    fun serializeIterable(value: Iterable<Any?>, ifNull: Boolean, alternate: Boolean): CharSequence? {
        val builder = StringBuilder("[")
        value.forEachIndexed { index, element ->
            builder.append(serialize(name = null, value = element, alternate, index, if (index == 0) "" else ","))
        }
        // A length of one means only "[" was written, so the collection was empty. It then becomes
        // "[]", or null when ifNull is false, and the caller then drops the field.
        return if (builder.length <= 1 && !ifNull) null else builder.append(']')
    }

    fun serialize(
        name: String?,
        value: Any?,
        alternate: Boolean = false,
        index: Int? = null,
        prefix: String = ",",
        quote: Boolean = value is CharSequence,
        ifNull: Boolean = true
    ): String {

        // Branches are tested from top to bottom and the first matching type wins, so the specific
        // domain types must stay above the general Enum, Collection and CharSequence branches.
        val body = when {
            // Returning "" here drops the name and prefix as well, so the field disappears
            // completely instead of being written as null.
            value == null -> if (ifNull) "null" else return ""

            // Strings that ClientUtil reports as not available are written quoted only when ifNull
            // allows; otherwise the field is dropped the same way as null.
            value is String && ClientUtil.notAvailable(value) -> if (ifNull) "\"$value\"" else return ""

            value is NestedOutput -> outputOf(
                value,
                alternate,
                index
            ).content()

            // Another OutputBase is folded in by serializing its content() as a nameless value.
            value is OutputBase<*> -> serialize(name = null, value.content(), alternate, index, prefix = "")

            // Values that know how to render themselves get this output's type and the current
            // alternate flag and index.
            value is Output -> value.toOutput(
                outputType(),
                alternate,
                index
            )

            // A Throwable is written as its quoted toString(), not as an object.
            value is Throwable -> serialize(
                null,
                value.toString(),
                alternate,
                index,
                prefix = "",
                ifNull = ifNull,
                quote = true
            )

            // The language is rendered recursively, and "display" is added only when displayOf
            // returns something for this value.
            value is io.renbeza.client.domain.Country -> "{" + "\"alpha2\":\"" + value.alpha2 + "\"" + ",\"alpha3\":\"" + value.alpha3 + "\"" + ",\"numeric\":" + value.numeric + ",\"language\":" + serialize(
                name = null, value = value.language, prefix = ""
            ) + displayOf(value)?.let { ",\"display\":${it.quote()}" }.orEmpty() + "}"
            value is Currency -> "{" + "\"code\":\"" + value.currencyCode + "\"" + ",\"numeric\":" + value.numericCode + displayOf(value)?.let { ",\"display\":${it.quote()}" }.orEmpty() + "}"
            // Gives three views of the same instant: epoch milliseconds, a string in TimeSync's
            // UTC format and the local Date.toString().
            value is Date ->
                "{" +
                        "\"time\":${value.time}," +
                        "\"timeUtc\":\"${TimeSync.UtcDateFormat.format(value)}\"," +
                        "\"timeLocal\":${value.toString().quote()}" +
                        displayOf(value)?.let { ",\"display\":${it.quote()}" }.orEmpty() +
                        "}"
            value is TimeZone -> "{" + "\"id\":\"" + value.id + "\"" + ",\"observesDaylightTime\":" + value.observesDaylightTime() + displayOf(value)?.let { ",\"display\":${it.quote()}" }.orEmpty() + "}"
            // "value" is the raw minor-unit number, and the currency is rendered as its own nested
            // object through the Currency branch.
            value is Amount -> "{" + "\"value\":" + value.minor + ",\"currency\":" + serialize(
                name = null, value = value.currency, prefix = ""
            ) + displayOf(value)?.let { ",\"display\":${it.quote()}" }.orEmpty() + "}"
            value is Tip -> "{" + "\"amount\":" + serialize(
                name = null, value = value.amount, prefix = ""
            ) + value.employeeReference?.let { ",\"employeeReference\":${it.quote()}" }.orEmpty() + "}"

            // The id comes first and carries its own trailing comma, so the "processor" key always
            // directly follows it. The name is skipped when it only repeats the processor's name.
            value is AcquirerConfig -> "{" +
                    ClientUtil.ifAvailable(value.id) { "\"id\":\"$it\"," }.orEmpty() +
                    "\"processor\":\"${value.processor}\"" +
                    (if (ClientUtil.available(value.name) && value.name != value.processor.name) ",\"name\":\"${value.name}\"" else "") +
                    (if (ClientUtil.available(value.acquirerTerminalId)) ",\"acquirerTerminalId\":\"${value.acquirerTerminalId}\"" else "") +
                    (if (ClientUtil.available(value.acquirerStoreId)) ",\"acquirerStoreId\":\"${value.acquirerStoreId}\"" else "") +
                    "}"

            // A null supported value comes out as a bare null, because the string template prints
            // "null". Processor is written only in alternate mode and only when it is set.
            value is LoyaltyPolicy -> value.run {
                "{\"derived\":$derived,\"supported\":${supported?.let { "\"$it\"" }}" +
                        if (!alternate || processor == null) "}"
                        else ",\"processor\":\"${processor}\"}"
            }

            value is RefundPolicy -> value.run {
                "{\"derived\":$derived,\"linked\":${linked?.let { "\"$it\"" }}" +
                        if (!alternate || processor == null) "}"
                        else ",\"processor\":\"${processor}\"}"
            }
            // Deadline and interval are optional keys; the deadline is rendered through the
            // Deadline branch below as an hour and minute object.
            value is CancellationPolicy -> value.run {
                "{\"derived\":$derived,\"latest\":${latest?.let { "\"$it\"" }}" +
                        deadline?.let {
                            val deadline = serialize(name = null, value = it, prefix = "")
                            ",\"deadline\":$deadline"
                        }.orEmpty() +
                        interval?.let {
                            it.toLong()
                            ",\"interval\":$it"
                        }.orEmpty() +
                        if (!alternate || processor == null) "}"
                        else ",\"processor\":\"${processor}\"}"
            }
            value is CancellationPolicy.Deadline -> value.run {
                "{\"hour\":$hour,\"minute\":$minute}"
            }

            value is BatchType -> {
                "\"$value\""
            }

            value is ChunkRange -> value.run {
                "{\"chunk\":$chunk,\"start\":$start,\"end\":$end,\"last\":$last,\"capped\":$capped}"
            }
            // The flags are written only when true, so a thread that is not unexpected and not
            // main yields just id and name.
            value is Threads.Info -> value.run {
                "{" +
                        "\"id\":$id" +
                        ",\"name\":${serialize(name = null, value = this.name, prefix = "")}" +
                        (if (unexpected) ",\"unexpected\":true" else "") +
                        (if (main) ",\"main\":true" else "") +
                        "}"
            }

            value is Scheme -> "{" +
                    "\"id\":${value.id}" +
                    (if (!ClientUtil.notAvailable(value.name)) ",\"name\":\"${value.name}\"" else "") + "}"

            // Each timestamp is turned into a Date and sent back through the Date branch, so
            // server, device and estimated times each become full time objects; skew is written as
            // a raw value.
            value is TimeSync -> {

                val time = serialize(name = null, value = Date(value.serverTime()), alternate = false, index = null, prefix = "").toString()
                val device = serialize(name = null, value = Date(value.deviceTime()), alternate = false, index = null, prefix = "").toString()
                val estimated = serialize(name = null, value = Date(value.estimatedTime()), alternate = false, index = null, prefix = "").toString()
                val timeZone = serialize(name = null, value = value.timeZone(), alternate = false, index = null, prefix = "").toString()
                val skew = value.skew()

                "{\"server\":$time,\"device\":$device,\"estimated\":$estimated,\"timeZone\":$timeZone,\"skew\":$skew}"
            }

            // Name and variant are added as a pair, only when the variant is available; otherwise
            // just package, target and app appear.
            value is RenbezaTargetApp -> {
                val packageName = value.packageName
                val renbezaTarget = value.target
                val renbezaApp = value.app

                "{" +
                        "\"packageName\":\"$packageName\"" +
                        ",\"target\":\"$renbezaTarget\"" +
                        ",\"app\":\"$renbezaApp\"" +
                        (if (ClientUtil.notAvailable(value.variant)) "" else ",\"name\":\"${value.name}\",\"variant\":\"${value.variant}\"") +
                        "}"
            }

            value is Locale -> "{\"country\":\"${value.country}\",\"language\":\"${value.language}\"}"

            // A missing part leaves out its key. Both parts missing gives a bare null, and name
            // "a" with no value gives {"name":"a"}.
            value is KeyValue -> {
                val name = value.name()
                val v = value.value()
                when {
                    name == null -> if (v == null) "null" else "{\"value\":\"$v\"}"
                    v == null -> "{\"name\":\"$name\"}"
                    else -> "{\"name\":\"$name\",\"value\":\"$v\"}"
                }
            }

            // The scheme and aid go through serialize so they use their own branches, while
            // partialPan is quoted directly.
            value is TokenizedCard -> value.run {
                "{" +
                        "\"token\":\"${this.token}\",\"scheme\":${
                            serialize(
                                name = null,
                                this.scheme,
                                prefix = ""
                            )
                        }," +
                        "\"partialPan\":${this.partialPan.quote()},\"aid\":${
                            serialize(
                                name = null,
                                this.aid,
                                prefix = ""
                            )
                        }" +
                        "}"
            }

            value is PaymentServiceProvider -> "{\"id\":\"${value.id}\"" + (if (ClientUtil.notAvailable(value.name)) "}" else ",\"name\":\"${value.name}\"}")
            value is CardToken -> "{\"token\":\"${value.token}\",\"provider\":${
                serialize(
                    name = null,
                    value = value.provider,
                    prefix = ""
                )
            }}"

            value is SchemeToken -> "{\"token\":\"${value.token}\",\"scheme\":${
                serialize(
                    name = null,
                    value = value.scheme,
                    prefix = ""
                )
            }}"

            // Works like the KeyValue branch, but both parts are rendered recursively instead of
            // being quoted; Pair("x", 3) becomes {"name":"x","value":3}.
            value is Pair<*, *> -> {

                val n = value.first
                val v = value.second
                val pn = if (n == null) null else "\"name\":${
                    serialize(
                        name = null,
                        value = n,
                        prefix = ""
                    )
                }"
                val pv = if (v == null) null else "\"value\":${
                    serialize(
                        name = null,
                        value = v,
                        prefix = ""
                    )
                }"
                if (n == null) {
                    if (v == null) "null"
                    else "{$pv}"
                } else {
                    if (v == null) "{$pn}"
                    else "{$pn,$pv}"
                }
            }

            value is ComponentName -> "{\"packageName\":\"${value.packageName}\",\"className\":\"${value.className}\"}"

            // Named values and enums are written as their quoted name string.
            value is NamedValue -> {
                "\"${value.name}\""
            }

            value is Enum<*> -> "\"${value.name}\""

            value is Class<*> -> "\"${value.name}\""

            // A collection that is empty and may not be written as "[]" returns "" and drops the
            // whole field.
            value is Collection<*> -> serializeIterable(value, ifNull, alternate) ?: return ""

            // Primitive arrays are wrapped with asList, so each element is boxed and goes through
            // the same element path as a list.
            value is Array<*> -> serializeIterable(value.asList(), ifNull, alternate) ?: return ""
            value is IntArray -> serializeIterable(value.asList(), ifNull, alternate) ?: return ""
            value is LongArray -> serializeIterable(value.asList(), ifNull, alternate) ?: return ""
            value is ByteArray -> serializeIterable(value.asList(), ifNull, alternate) ?: return ""
            value is ShortArray -> serializeIterable(value.asList(), ifNull, alternate) ?: return ""
            value is DoubleArray -> serializeIterable(value.asList(), ifNull, alternate) ?: return ""
            value is CharArray -> serializeIterable(value.asList(), ifNull, alternate) ?: return ""
            value is BooleanArray -> serializeIterable(value.asList(), ifNull, alternate) ?: return ""

            // Each key becomes a field name through its string form, and the first entry supplies
            // the opening "{". With mapOf("a" to 1, "b" to null) the result is {"a":1,"b":null}.
            value is Map<*, *> -> {

                val builder = StringBuilder()
                value.entries.forEachIndexed { index, entry ->
                    builder.append(
                        serialize(
                            name = "${entry.key}",
                            value = entry.value,
                            alternate,
                            index,
                            if (index == 0) "{" else ","
                        )
                    )
                }
                // An empty builder means no entries were written, so the map becomes "{}" or the
                // field is dropped, depending on ifNull.
                if (builder.isEmpty()) {
                    if (ifNull) "{}" else return ""
                } else {
                    builder.append('}')
                }
            }

            // Handled like a map, using keySet and get for each key.
            value is PersistableBundle -> {
                val builder = StringBuilder()
                value.keySet().forEachIndexed { index, key ->
                    builder.append(
                        serialize(
                            name = key,
                            value = value.get(key),
                            alternate,
                            index,
                            if (index == 0) "{" else ","
                        )
                    )
                }
                if (builder.isEmpty()) {
                    if (ifNull) "{}" else return ""
                } else {
                    builder.append('}')
                }
            }

            value is CharSequence -> value.quote()

            // The quote flag forces quotes around values that are not character sequences; without
            // it they fall to the else branch and are written bare through their toString().
            quote -> "\"$value\""

            else -> value
        }

        // The body is glued after the prefix, for example name "id", prefix "," and body 5 give
        // ,"id":5.
        return if (name == null) prefix + body else prefix + "\"" + name + "\":" + body
    }

    fun appendField(
        name: String,
        value: Any?,
        prefix: String,
        quote: Boolean,
        ifNull: Boolean,
        alternate: Boolean,
        retry: Boolean
    ): Boolean {
        // The length is recorded so the return value can show whether this call added any text.
        val before = json.length
        try {
            // serialize builds the complete string before anything is appended, so a failure
            // partway through leaves the buffer unchanged and the retry cannot duplicate text.
            json.append(serialize(name, value, alternate, null, prefix, quote, ifNull))
        } catch (ex: ConcurrentModificationException) {
            // The second attempt rethrows, so a value that keeps changing fails instead of
            // recursing forever.
            if (retry) throw ex
            // the value was modified while being serialized: try once more
            appendField(name, value, prefix, quote, ifNull, alternate, retry = true)
        }
        return before != json.length
    }

    /**
     * Closes the object in place. A buffer with no fields becomes "{}", and one with fields gets
     * its closing brace, so {"a":1 becomes {"a":1}.
     */
    override fun build() = json.apply {
        if (length == 0) append('{')
        append('}')
    }.toString()

    /**
     * Shows the output type followed by the text written so far, without closing the object.
     */
    override fun toString() = "${outputType()}=$json"

}
