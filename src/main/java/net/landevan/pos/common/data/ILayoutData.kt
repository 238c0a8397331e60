/*
 * Root of a Gson-read layout, holding all buttons and pages as two flat lists.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ILayoutData (
    @SerializedName("buttons" ) var buttons : List<ILayoutButton>,
    @SerializedName("pages"   ) var pages   : List<ILayoutPage>

)
