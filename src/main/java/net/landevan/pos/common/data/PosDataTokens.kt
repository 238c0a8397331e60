/*
 * Groups nullable tokens, one a nested PosDataTokensIntellipocket; each defaults to null.
 */
package net.landevan.pos.common.data

data class PosDataTokens(
    val auth: String? = null,
    val npay: String? = null,
    val intellipocket: PosDataTokensIntellipocket? = null
)
