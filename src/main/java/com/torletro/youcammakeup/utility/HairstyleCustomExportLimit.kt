/*
 * Gson region-config model whose only field takes the daily_export value, starting at 0.
 */
package com.torletro.youcammakeup.utility

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class HairstyleCustomExportLimit: RegionConfig() {
    @SerializedName("daily_export")
    private var hairstyleCustomExport = 0

    fun getHairstyleCustomExport(): Int {
        return hairstyleCustomExport
    }
}
