/*
 * Four Gson-mapped Boolean flags, read from sync_active, sync_create, sync_update and sync_delete.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ISyncOptions(
    @SerializedName("sync_active")
    var syncActive: Boolean,
    @SerializedName("sync_create")
    var syncCreate: Boolean,
    @SerializedName("sync_update")
    var syncUpdate: Boolean,
    @SerializedName("sync_delete")
    var syncDelete: Boolean
)
