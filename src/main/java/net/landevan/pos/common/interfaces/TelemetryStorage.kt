/*
 * Groups database, backup and log sizes and counts; every field is optional and starts as null.
 */
package net.landevan.pos.common.interfaces

data class TelemetryStorage (
    var db_size: Long? = null,
    var backup_count: Int? = null,
    var backup_size: Long? = null,
    var log_count: Int? = null,
    var log_size: Long? = null,
)
