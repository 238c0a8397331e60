/*
 * Holds one point-of-sale record that Gson reads from or writes to JSON, mapping the snake_case
 * keys onto these properties. The record nests its type, location, receipt layouts, images and
 * sales history as their own objects.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is a var, so a parsed record can be changed in place, and the data class bases
 * equality and copy on all fields.
 */
data class IPosdataPos(

    @SerializedName("id") var id: String,
    @SerializedName("active") var active: Boolean?,
    @SerializedName("location_id") var locationId: String?,
    @SerializedName("name") var name: String,
    @SerializedName("email") var email: String?,
    @SerializedName("type") var type: String?,
    @SerializedName("company_id") var companyId: String,
    @SerializedName("company_name") var companyName: String?,
    @SerializedName("data") var data: IPosData?,
    @SerializedName("postype") var postype: IPostype?,
    @SerializedName("peers") var peers: List<String>,
    @SerializedName("location_data") var locationData: ILocationData?,
    @SerializedName("receipt_layouts") var receiptLayouts: Map<String, IReceiptLayoutData>,
    @SerializedName("images") var images: List<IPosImage>,
    @SerializedName("sales_history") var salesHistory:ISalesHistory?
)
