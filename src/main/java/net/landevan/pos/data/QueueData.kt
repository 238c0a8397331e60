package net.landevan.pos.data

/**
 * Command payload carried in [QueueMsg.Data].
 */
data class QueueData(
    val cmd:String? = null,
    val type:String? = null,
    val data:String? = null,
    val target:String? = null,
    val version:String? = null,
    val msg:String? = null,
    val pos_id:String? = null,
    val payment_id:String? = null,
    val id:String? = null,
    val state:String? = null,
    val guid:String? = null,
    val time:String? = null,
    val expires:String? = null,
    val html:String? = null
)
