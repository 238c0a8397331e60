/*
 * Declares one call that accepts a JSON string and returns Unit, so no result comes back to the
 * caller.
 */
package net.landevan.pos.common.interfaces

interface IPosServer {
    fun publishToOrderScreens(json: String)
}
