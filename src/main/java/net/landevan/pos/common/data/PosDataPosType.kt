/*
 * Holds a POS type's id, name, layout id, data and active flag, which defaults to false.
 */
package net.landevan.pos.common.data

data class PosDataPosType(
    val id: String? = null,
    val active: Boolean? = false,
    val layout_id: String? = null,
    val name: String? = null,
    val data : PosDataPosTypeData? = null
)
