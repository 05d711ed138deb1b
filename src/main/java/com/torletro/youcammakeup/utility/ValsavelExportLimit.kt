/*
 * Gson region-config model that reads daily_export into a field starting at 0.
 */
package com.torletro.youcammakeup.utility

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class ValsavelExportLimit: RegionConfig() {
    @SerializedName("daily_export")
    private var valsavelExport = 0

    fun getValsavelExport(): Int {
        return valsavelExport
    }
}
