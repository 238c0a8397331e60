package net.landevan.pos.common.data

/**
 * Gson uses these capitalized property names unchanged as JSON keys.
 */
data class IBusinessDay(
        val Id: Long,
        val Guid: String,
        val OpenTime: Long?,
        val CloseTime: Long?,
        val Json: String
        )
