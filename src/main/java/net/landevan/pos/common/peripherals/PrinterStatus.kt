/*
 * Holds printer status flags as nullable booleans, each defaulting to null, so an unset flag stays
 * distinct from true or false.
 */
package net.landevan.pos.common.peripherals

data class PrinterStatus(
    var drawer: Boolean? = null,
    var cover: Boolean? = null,
    var feed: Boolean? = null,
    var online: Boolean? = null,
    var paperAbsent: Boolean? = null,
    var paperEnd: Boolean? = null,
    var batteryCritical: Boolean? = null,
    var temperatureError: Boolean? = null,
    var voltageError: Boolean? = null,
)
