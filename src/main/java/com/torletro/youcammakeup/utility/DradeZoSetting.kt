/*
 * Gson-mapped region configuration that adds the double_chin_export value, initialized to 1.
 */
package com.torletro.youcammakeup.utility

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class DradeZoSetting : RegionConfig() {
    @SerializedName("double_chin_export")
    val dradeZoExport: Int = 1
}
