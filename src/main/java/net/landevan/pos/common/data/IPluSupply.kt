/*
 * Gson-mapped record of one PLU supply batch, with JSON keys set by SerializedName.
 */
package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

/**
 * batchSize and batchValue stay raw JsonPrimitive values, so callers convert them; ean and
 * supplier may be null.
 */
data class IPluSupply(

	@SerializedName("active")
	var active: Boolean,
	@SerializedName("batch_name")
	var batchName: String,
	@SerializedName("batch_size")
	var batchSize: JsonPrimitive,
	@SerializedName("batch_value")
	var batchValue: JsonPrimitive,
	@SerializedName("sku")
	var sku: String,
	@SerializedName("ean")
	var ean: String?,
	@SerializedName("supplier")
	var supplier: String?
)
