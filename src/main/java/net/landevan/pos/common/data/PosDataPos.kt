/*
 * Holds a point-of-sale device record whose fields default to null, so a partial payload still
 * builds; only active (false) and images (empty array) default otherwise.
 */
package net.landevan.pos.common.data

data class PosDataPos(
        val id: String? = null,
        val active: Boolean? = false,
        val location_id: String? = null,
        val name: String? = null,
        val email: String? = null,
        val type: String? = null,
        val company_id: String? = null,
        val company_name: String? = null,
        val postype: PosDataPosType? = null,
        val images: Array<PosDataPosImage> = emptyArray(),
        val network_type: String? = null,
        val data: PosDataPosData? = null,
        val max_receipt_number: Int? = null,
        val peers: Array<String>? = null
) {
    // Network type, receipt number limit and peers are left out of the string form
    override fun toString(): String {
        // images goes through contentToString because an array's own toString prints only its type
        // and hash, not its elements.
        return "PosDataPos(id=$id, active=$active, location_id=$location_id, name=$name, email=$email, type=$type, company_id=$company_id, company_name=$company_name, postype=$postype, images=${images.contentToString()}, data=$data)"
    }
}
