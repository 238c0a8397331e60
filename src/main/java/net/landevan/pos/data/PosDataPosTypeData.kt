/*
 * Groups POS type settings as nullable fields that default to null, with the agent settings nested
 * under posagent.
 */
package net.landevan.pos.data

data class PosDataPosTypeData(
        val type: String? = null,
        val admin_password: String? = null,
        val layout_id: String? = null,
        val preferred_version: String? = null,
        val agent_version: String? = null,
        val posagent: PosDataPosTypeAgent? = null
)
