package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Metadata shown in order to request an entry of an infocode's value
 */
data class IInfocodeData(
	/** Defines which subscription is responsible for the infocode */
	@SerializedName("subscription_type") var subscriptionType: String,
	/** Content/label of the entry */
	@SerializedName("prompt") var prompt: String,
	/** More detailed description about the entry */
	@SerializedName("description") var description: String,
	/** Defines the entry of the value */
	@SerializedName("input_type") var inputType: TInfocodeInputType,
	/** Data belonging to the input type */
	@SerializedName("data") var data: String?,
	/** Defines the validation of the entered values */
	@SerializedName("validation") var validation: TInfocodeValidationType?,
	/** Defines how often the infocode is requested */
	@SerializedName("frequency") var frequency: String?,
	/** Indicates if the infocode can be entered only once per receipt */
	@SerializedName("once_per_receipt") var oncePerReceipt: Boolean?,
	/** Defines the order of the entries */
	@SerializedName("priority") var priority: BigDecimal?,
	/** Defines the printing behavior of the value */
	@SerializedName("printing") var printing: TInfocodePrintingType?,
	/** Linked subscription type */
	@SerializedName("link") var link: String?,
	/** String of the default value */
	@SerializedName("default") var default: String?,
	/** Defines a Plu's ID */
	@SerializedName("plu_id") var pluId: String?,
	/** Defines a Department's ID */
	@SerializedName("dpt_id") var dptId: String?,
	/** Defines a Group's ID */
	@SerializedName("grp_id") var grpId: String?,
	/** Defines a Tender's ID */
	@SerializedName("tender_id") var tenderId: String?,
	/** Contains further additional properties which aren't defined above */
	@SerializedName("additional_fields") var additionalFields: Map<String, String>
)
