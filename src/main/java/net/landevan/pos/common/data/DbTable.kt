package net.landevan.pos.common.data

/**
 * Every field may be null, so readers must check Locked and State before use.
 */
data class DbTable(
    val Id: Long? = null,
    val Time: String? = null,
    val Cashier: String? = null,
    val Order: Long? = null,
    val Locked: String? = null,
    val Table: String? = null,
    val State: String? = null,
    val Json: String? = null
)
