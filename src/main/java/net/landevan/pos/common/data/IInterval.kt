package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Validity period
 */
data class IInterval(
	/** Date from which the information is valid */
	@SerializedName("valid_from") var validFrom: String?,
	/** Date up to which the information is valid */
	@SerializedName("valid_to") var validTo: String?
)
