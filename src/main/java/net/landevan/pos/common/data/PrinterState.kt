/*
 * Holds mutable printer status flags; each starts false, so a fresh instance reports none set.
 */
package net.landevan.pos.common.data

data class PrinterState(
    var drawer: Boolean = false,
    var online: Boolean = false,
    var cover: Boolean = false,
    var feed: Boolean = false,
    var paperEnd: Boolean = false,
    var paperAbsent: Boolean = false,
)
