/*
 * Gson-mapped region config adding a blemish_export value, -1 unless JSON sets it.
 */
package com.torletro.youcammakeup.utility

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class BlemishExportConfig : RegionConfig() {

    @SerializedName(value = "blemish_export")
    val blemishExport = -1
}
