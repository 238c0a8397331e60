package net.landevan.pos.common.data

/**
 * Every field may be null; Time is a Long while Date stays a string.
 */
data class DbPosReport(
    val PosGuid: String? = null,
    val BusinessDayGuid: String?= null,
    val Date: String?= null,
    val State: String?= null,
    val Time: Long?= null,
    val Data: String?= null,
)
