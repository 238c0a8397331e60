/*
 * Deferred save: when invoked, hands the stored table JSON to saveTableForTransaction.
 */
package net.landevan.pos

import com.google.gson.JsonElement

class PosServicesSaveTableLater(
    private val services: PosServices,
    private val table: JsonElement
) : () -> Unit {
    override fun invoke() {
        services.saveTableForTransaction(table)
    }
}
