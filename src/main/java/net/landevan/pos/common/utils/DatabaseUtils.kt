/*
 * Converts epoch milliseconds to and from UTC timestamp strings with millisecond precision, gives
 * the current time, maps a nullable Long to a Boolean, and holds three counter names.
 */
package net.landevan.pos.common.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

import timber.log.Timber

class DatabaseUtils {
    companion object{
        public fun DateToString(time: Long): String {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = time
            // 'Z' is a literal in this pattern, so the formatter must be set to UTC for the suffix
            // to be true. For example, 0 gives 1970-01-01T00:00:00.000Z. A new formatter is made
            // on each call, so no formatter instance is shared between threads.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            val zulu: String = simpleDateFormat.format(calendar.time)
            return zulu
        }


        public fun DateToInt(date: String): Long {
            // Keeps only the first three fraction digits, because SSS expects milliseconds. For
            // example, 45.1234567Z becomes 45.123Z.
            val trimmedDate = date.replace("""(\.\d{3})\d*""".toRegex(), "$1")
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            try {
                // Any parse failure, including a null result reaching the !!, falls through to the
                // catch, which returns the current time instead of throwing.
                return simpleDateFormat.parse(trimmedDate)?.time!!
            } catch (e: Exception) {
                Timber.i("Failed to parse date: $date, using current date")
                return CurrentDate()
            }
        }

        fun CurrentDate(): Long {
            val calendar = Calendar.getInstance()
            return calendar.timeInMillis
        }

        fun LongToBoolean(x: Long?): Boolean {
            if (x == null) return false
            // null and 0 give false; any other value gives true.
            return x?.equals(0L) == false
        }

        const val ReceiptCounter = "receipt"
        const val CardPaymentCounter = "CARDPAYMENT"
        const val OrdersCounter = "ORDERS"
    }
}
