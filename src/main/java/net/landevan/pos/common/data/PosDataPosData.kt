package net.landevan.pos.common.data

/**
 * Flags default to false, not null; equals and hashCode still compare preferred_sw.
 */
data class PosDataPosData(
    val eft : String? = null,
    val test_device : Boolean? = false,
    val pos_network : Boolean? = false,
    val network_type : String? = null,
    val network_host : String? = null,
    val preferred_sw : String? = null,
    // ws:// address of the kitchen display (KDS) that PosServer's KdsClient connects to; none: no KDS
    val kds_url : String? = null,
) {
    // preferred_sw is left out of the string form
    override fun toString(): String =
        "PosDataPosData(eft=$eft, test_device=$test_device, pos_network=$pos_network, network_type=$network_type, network_host=$network_host)"
}
