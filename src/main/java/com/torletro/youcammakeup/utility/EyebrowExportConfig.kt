/*
 * A RegionConfig subclass that Gson fills with one integer.
 */
package com.torletro.youcammakeup.utility

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
internal class EyebrowExportConfig : RegionConfig() {
    /**
     * Read from the JSON key daily_export; it is -1 until set.
     */
    @SerializedName("daily_export")
    val eyebrowExport = -1

}
