/*
 * Gson-mapped config whose wrinkle_removal_export integer starts at -1 until a parsed value
 * replaces it.
 */
package com.torletro.youcammakeup.utility

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class WrinkleRemovalExportConfig : RegionConfig() {
    @SerializedName("wrinkle_removal_export")
    val wrinkleRemovalExport: Int = -1
}
