package net.landevan.pos.common.data

/**
 * Every field defaults to null, so an empty PosData() is valid.
 */
data class PosData(
        val pos: PosDataPos? = null,
        val id: String? = null,
        val description: String? = null,
        val tokens: PosDataTokens? = null,
        val tenders: List<PosDataTender>? = null
) {
    // Tokens and tenders are left out of the string form
    override fun toString(): String {
        return "PosData(pos=$pos, id=$id, description=$description)"
    }
}
