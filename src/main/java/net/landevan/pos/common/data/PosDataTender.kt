/*
 * One tender record; every field defaults to null, with details nested in PosDataTenderData.
 */
package net.landevan.pos.common.data

data class PosDataTender(
    val id: String? = null,
    val active: Boolean? = null,
    val tender_num: Int? = null,
    val name: String? = null,
    val data: PosDataTenderData? = null
)
