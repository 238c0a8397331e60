/*
 * Forwards to the database's IncrementCounter for the given serial type and returns its value.
 */
package net.landevan.pos.utils

import net.landevan.pos.IPosDatabase

class CounterUtils {
    companion object {
        @Throws(RetryableDialogException::class)
        fun GetNext(db: IPosDatabase, serialType: String): Int {
            return db.IncrementCounter(serialType)
        }
    }
}
