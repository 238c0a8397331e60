/*
 * Contract for the message queue client covering status, table state, logs and direct queue
 * messages.
 */
package net.landevan.pos.runtime

interface IMq {
    fun getStatus(): Boolean
    /**
     * Returns null unless an implementation overrides it.
     */
    fun getConnectedNode(): String? = null
    fun publishTableState(state: String, tableId: String, data: String)
    fun publishLog(message: String)
    fun publishDirect(queueName: String, message: String)
}
