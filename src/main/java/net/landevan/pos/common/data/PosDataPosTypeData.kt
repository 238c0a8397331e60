package net.landevan.pos.common.data

data class PosDataPosTypeData(
    val type : String? = null,
    val admin_password : String? = null,
    val layout_id : String? = null,
    val preferred_version : String? = null,
    val agent_version: String? = null,
    val posagent: PosDataPosTypeAgent? = null,
    val landevan: PosDataPosTypeLandevan? = null
) {
    /**
     * landevan is left out of the text while posagent uses its own toString; equals still compares
     * landevan.
     */
    override fun toString(): String {
        return "PosDataPosTypeData(type=$type, admin_password=${if (admin_password != null) "***" else null}, layout_id=$layout_id, " +
                "preferred_version=$preferred_version, agent_version=$agent_version, posagent=$posagent)"
    }
}
