/*
 * Gson-mapped region config that reads the daily_export field into aiTextToImageExport, which
 * stays 0 when absent.
 */
package com.torletro.youcammakeup.utility

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class DailyExportQuota : RegionConfig() {
    @SerializedName("daily_export")
    private var aiTextToImageExport: Int = 0

    fun getAiTextToImageExport(): Int {
        return aiTextToImageExport
    }
}
