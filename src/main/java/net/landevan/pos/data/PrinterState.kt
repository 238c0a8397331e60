/*
 * Printer status flags, all false by default and mutable in place through var properties.
 */
package net.landevan.pos.data

data class PrinterState(
    var drawer: Boolean = false,
    var online: Boolean = false,
    var cover: Boolean = false,
    var feed: Boolean = false,
    var paperEnd: Boolean = false,
    var paperAbsent: Boolean = false,

    )
