/*
 * Gson-mapped region config that reads "aging_export", with 2 as the initial value.
 */
package com.torletro.youcammakeup.utility

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class AgingExportConfig : RegionConfig() {
    @SerializedName("aging_export") private val agingExport: Int = 2

    fun getAgingExport() = agingExport
}
