package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Either list is null, not empty, when its key is absent, because Gson ignores Kotlin nullability.
 */
data class ICompanyBigData(
    /**
     * Company dimension data under the big data object
     */
    @SerializedName("dimensions")
    var dimensions: List<IDimensionData>,
    /**
     * Company POS receipt layout data under the big data object
     */
    @SerializedName("receipt_layouts")
    var receiptLayouts: List<IPosReceiptLayoutData>
)
