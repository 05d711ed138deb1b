/*
 * Gson region-config model that reads daily_export into a field initialised to -1, exposed by
 * getExport.
 */
package com.torletro.youcammakeup.utility

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class DefaultExportLimit: RegionConfig() {
    @SerializedName("daily_export")
    private val export = -1

    fun getExport(): Int {
        return export
    }
}
