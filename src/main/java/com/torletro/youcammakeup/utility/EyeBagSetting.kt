/*
 * Gson-mapped region configuration that adds the eyebag_removal_export value, initialized to -1.
 */
package com.torletro.youcammakeup.utility

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class EyeBagSetting : RegionConfig() {
    @SerializedName("eyebag_removal_export")
    val eyeBagExport = -1
}
