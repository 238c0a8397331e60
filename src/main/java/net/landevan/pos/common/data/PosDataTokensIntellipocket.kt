package net.landevan.pos.common.data

/**
 * Intellipocket token settings.
 */
data class PosDataTokensIntellipocket(
    /** Sets Tokens to be active. */
    val active: Boolean? = null,
    /** Intellipocket Api Key */
    val api_key: String? = null,
    /** Intellipocket Api Base Url */
    val api_url: String? = null,
    /** Intellipocket Api Secret */
    val api_secret: String? = null,
    /** Barcode prefix for Intellipocket ids. */
    val barcode_prefix: String? = null,
)
