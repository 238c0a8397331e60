/*
 * Holds the codes a target selects, split into three Gson-mapped string lists under the plu, dpt
 * and grp keys.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ISalestargetDataTypes(
        @SerializedName("plu")  var plu: MutableList<String>,
        @SerializedName("dpt")  var dpt: MutableList<String>,
        @SerializedName("grp")  var grp: MutableList<String>
)
