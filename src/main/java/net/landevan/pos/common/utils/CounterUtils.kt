/*
 * Returns the next value of a named counter by delegating to the database's IncrementCounter, and
 * logs the value it gets back.
 */
package net.landevan.pos.common.utils

import net.landevan.pos.common.interfaces.IPosDatabase

import timber.log.Timber

class CounterUtils {
    companion object{
        public fun GetNext(db: IPosDatabase, counter: String) :Int {
            val result = db.IncrementCounter(counter)
            Timber.i("GetNext: $result")
            return result
        }
    }
}
