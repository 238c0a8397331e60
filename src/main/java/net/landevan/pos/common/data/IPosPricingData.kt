/*
 * Holds one pricing dataset as Gson reads it from JSON, each field taking the key given in its
 * @SerializedName, including sales_targets mapped onto salesTargets. Besides an id and optional
 * description it carries a single IPosdataPos record and thirteen lists of the I-prefixed record
 * types.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Of the sixteen fields only description is declared nullable; all are var, so they can be
 * reassigned after parsing, and the data class gives equals, hashCode and copy over every field.
 */
data class IPosPricingData (
        @SerializedName("id")
        var id: String,
        @SerializedName("description")
        var description: String?,

        @SerializedName("grp")
        var grp: List<IGrp>,
        @SerializedName("dpt")
        var dpt: List<IDpt>,
        @SerializedName("pricing")
        var pricing: List<IPricing>,
        @SerializedName("plu")
        var plu: List<IPlu>,
        @SerializedName("tax")
        var tax: List<ITax>,
        @SerializedName("tenders")
        var tenders: List<ITender>,
        @SerializedName("pos")
        var pos: IPosdataPos,
        @SerializedName("cashiers")
        var cashiers: List<ICashier>,
        @SerializedName("suppliers")
        var suppliers: List<ISupplier>,
        @SerializedName("layout")
        var layout: List<ILayout>,
        @SerializedName("discounts")
        var discounts: List<IDiscount>,
        @SerializedName("customers")
        var customers: List<ICustomer>,
        @SerializedName("infocodes")
        var infocodes: List<IInfocode>,
        @SerializedName("sales_targets")
        var salesTargets:List<ISalestarget>
)
